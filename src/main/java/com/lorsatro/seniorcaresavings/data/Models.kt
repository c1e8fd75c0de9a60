/*
 * Plain data classes that Gson fills from the server's JSON and writes as request bodies under
 * snake-case names, so isCompleted maps to is_completed and courseList maps to course_list.
 */
package com.lorsatro.seniorcaresavings.data

// The server's items and bodies; a list that the server leaves out arrives as null.

data class Podcast(val id: String, val title: String?)
data class Product(val id: String, val name: String?)
data class Course(val id: String, val title: String?)
data class CourseLesson(val id: String, val title: String?, val isCompleted: Boolean)
data class Document(val id: String, val title: String?)
data class Directory(val id: String, val name: String?)
data class Message(val id: String, val title: String?)
data class Tag(val id: String, val name: String?)

/**
 * Gson does not enforce Kotlin's non-null types, so a missing podcast key can still leave this
 * field null.
 */
data class PodcastResponse(val podcast: Podcast)
data class PodcastsResponse(val podcastList: List<Podcast>?)
data class ProductResponse(val product: Product)
data class CoursesResponse(val courseList: List<Course>?)
data class CourseResponse(val course: Course?)
data class CourseLessonResponse(val courseLessonList: List<CourseLesson>?)
data class DocumentsResponse(val documentList: List<Document>?)
data class DirectoryResponse(val directoryList: List<Directory>?)
data class MessagesResponse(val messageList: List<Message>?)
data class TagResponse(val tag: Tag?)
data class PostResponse(val id: String?, val success: Boolean)

/**
 * Both request wrappers nest their field under data, for example {"data":{"item_number":"1001"}}.
 */
data class ItemNumberData(val itemNumber: String)
data class PostTrackItemRequest(val data: ItemNumberData)
data class PatchCourseLessonData(val isCompleted: Boolean)
data class PatchCourseLessonRequest(val data: PatchCourseLessonData)
