/*
 * Two helpers for app files: one writes a string into the app's private files directory and
 * returns a File pointing at it, and the other reads an asset as text, line by line.
 */
package app.billing

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

fun writeTextFile(context: Context, input: String, name: String): File {
    val fileContents = input
    // MODE_PRIVATE replaces any existing file of that name, the bytes use the platform default
    // charset, and use closes the stream even if writing throws.
    context.openFileOutput(name, Context.MODE_PRIVATE).use { it.write(fileContents.toByteArray(Charset.defaultCharset())) }
    return File("${context.filesDir.absolutePath}/" + name)
}

fun readAssetText(fileName:String, context: Context):String {
    val result = StringBuilder()
    var inputStream: InputStream? = null
    var reader:InputStreamReader? = null
    var bufferedReader:BufferedReader? = null
    try {
        inputStream = context.resources.assets.open(fileName)
        reader = InputStreamReader(inputStream)
        bufferedReader = BufferedReader(reader)
        var line: String? = ""
        do {
            line = bufferedReader.readLine()
            if (line == null) break
            // Each line gets a trailing newline, so the result ends with one even if the asset
            // does not.
            result.append(line + "\n")
        } while (true)
    } catch (e:Exception){
        e.message
    } finally {
        try {
            reader?.close()
            inputStream?.close()
            bufferedReader?.close()
        } catch (e:Exception){
            e.message
        }
    }
    return result.toString()
}
