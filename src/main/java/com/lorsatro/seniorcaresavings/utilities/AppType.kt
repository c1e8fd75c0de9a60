package com.lorsatro.seniorcaresavings.utilities

/** The apps that the server holds; the id goes into the app-wide requests. */
enum class AppType(val appId: String) {
    APPSERVER("seniorcaresavings")
}
