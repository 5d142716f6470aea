/*
 * Lists the authentication error codes, each paired with a message string; some messages describe
 * internal failures and others are worded for users.
 */
package com.cylara.composables.subscriptions.repositories

/**
 * Both properties are private, so only code inside this enum can read the code string or the
 * message. In every entry the code string is identical to the constant's name.
 */
internal enum class ErrorCode (private val code: String, private val message: String){
    AUTH_3000("AUTH_3000","Unable to create user"),
    AUTH_3001("AUTH_3001","Unable to get account by email."),
    AUTH_3002("AUTH_3002","Unable to update profile by email."),
    AUTH_3003("AUTH_3003","Unable to get profile by email and brand"),
    AUTH_3004("AUTH_3004","Unable to change password"),
    AUTH_3005("AUTH_3005","Unable to process submit-receipt details"),
    AUTH_3999("AUTH_3999","Need to investigate"),

    /**
     * Declaration order is not numeric order: the 3xxx group comes first and the 1xxx entries are
     * interleaved, so ordinal and compareTo do not follow the code numbers.
     */
    AUTH_2000("AUTH_2000","Unable to login with the provided email and password"),
    AUTH_2001("AUTH_2001","Recaptcha"),
    AUTH_2002("AUTH_2002","x-auth-token value in update profile request is invalid"),
    AUTH_2003("AUTH_2003","x-auth-token value in get profile request is invalid"),
    AUTH_2004("AUTH_2004", "Please check your user input and try again."),
    AUTH_2007("AUTH_2007", "Something wrong in the JWT token"),
    AUTH_2009("AUTH_2009","The provided brand name is invalid"),
    AUTH_2010("AUTH_2010","The provided brand id is invalid"),
    AUTH_1014("AUTH_1014","Please enter a valid email address."),
    /**
     * Shares its message with AUTH_2004, so the message alone cannot tell the two codes apart.
     */
    AUTH_1020("AUTH_1020", "Please check your user input and try again."),
    AUTH_1015("AUTH_1015", "User creation failed due to invalid input data."),
    AUTH_1017("AUTH_1017", "Welcome back! Try signing in instead."),
    AUTH_1011("AUTH_1011", "Something went wrong, and we cannot process your request now. Please try again later."),
    AUTH_1032("AUTH_1032", "We're experiencing technical difficulties and cannot complete your request now. Please try again later or contact Customer Care for assistance."),
    AUTH_1037("AUTH_1037", "User authentication is failed."),
    AUTH_1039("AUTH_1039", "Issue in resetting password"),
    AUTH_1040("AUTH_1040", "No matched profile(s) found."),
    AUTH_1041("AUTH_1041", "You have exceeded the maximum number of OTP attempts. Please try again later."),
    AUTH_1042("AUTH_1042", "Underlying service provider does not support requestOneTimeCode operation."),


}
