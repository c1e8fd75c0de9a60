/*
 * Prints a throwable's stack trace to standard error for the jobs.
 */
package com.lorsatro.seniorcaresavings.utilities

object UtilMethods {
    fun printStackTrace(error: Throwable) = error.printStackTrace()
}
