package com.lorsatro.seniorcaresavings.data

/** What a job reports: loading, then success with the server's data, or error. */
data class ApiPayload<out T>(val status: Status, val data: T?, val error: Throwable?) {

    enum class Status { LOADING, SUCCESS, ERROR }

    companion object {
        fun <T> loading(): ApiPayload<T> = ApiPayload(Status.LOADING, null, null)
        fun <T> success(data: T): ApiPayload<T> = ApiPayload(Status.SUCCESS, data, null)
        fun <T> error(error: Throwable): ApiPayload<T> = ApiPayload(Status.ERROR, null, error)
    }
}
