/*
 * Defines a closed set of error categories as singleton data objects. Each one passes a distinct
 * code from 1 to 5 and false to BaseErrorCategory, and carries a snake_case value string. A when
 * over ErrorCategory needs no else branch, and toString returns the upper-case object name rather
 * than value.
 */
package vng.com.sdk.internal.core.enums

internal sealed class ErrorCategory(errorCode : Int, val value: String) : BaseErrorCategory(errorCode, false){
    data object AUTH : ErrorCategory(1, "auth_error") {
        override fun toString(): String {
            return "AUTH"
        }
    }
    data object APOLLO : ErrorCategory(2, "apollo_error") {
        override fun toString(): String {
            return "APOLLO"
        }
    }
    data object NETWORK : ErrorCategory(3, "network_error") {
        override fun toString(): String {
            return "NETWORK"
        }
    }
    data object UNKNOWN : ErrorCategory(4, "unknown_error") {
        override fun toString(): String {
            return "UNKNOWN"
        }
    }
    data object CENTRIFUGO : ErrorCategory(5, "centrifugo_error") {
        override fun toString(): String {
            return "CENTRIFUGO"
        }
    }
}
