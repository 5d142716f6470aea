/*
 * Opens plain java.io file readers and writers; append chooses between extending and replacing the
 * file.
 */
package com.sky.core.player.sdk.util

import java.io.File
import java.io.FileReader
import java.io.FileWriter

internal class FileAccessProviderImpl : FileAccessProvider {
    override fun reader(src: File): java.io.Reader = FileReader(src)
    override fun writer(dst: File, append: Boolean): java.io.Writer = FileWriter(dst, append)
}
