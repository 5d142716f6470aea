/*
 * The callback SSController gives the auth manager when it asks to authorize a stream: guid names
 * the stream, controller the controller that asked.
 */
package com.calrara.streamsentrycore

import com.calrara.streamsentrycore.auth.SSAuthManager

class ValidateTokenCallback(val guid: String, val controller: SSController) : SSAuthManager.AuthorizeResourceCallback
