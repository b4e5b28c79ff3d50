/*
 * Wraps names in typed values, lists compiled classes under output directories, finds their shared
 * root package and reports unreadable class files.
 */
package no.f12.codenavigator.navigation.core

import java.io.File

@JvmInline
value class PackageName(val value: String) {
    override fun toString() = value
    /**
     * The default package, an empty string, maps to no segments rather than one empty segment.
     */
    fun segments() = if (value.isEmpty()) emptyList() else value.split('.')
}

@JvmInline
value class ClassName(val value: String) {
    fun packageName() = PackageName(value.substringBeforeLast('.', ""))
}

fun scanProjectClasses(classDirectories: List<File>) = classDirectories.flatMap { dir ->
    dir.walk().filter { it.extension == "class" }.map { ClassName(it.relativeTo(dir).path.removeSuffix(".class").replace(File.separatorChar, '.')) }
}.toSet()

object RootPackageDetector {
    fun detectFromClassNames(classNames: List<ClassName>) = PackageName(classNames.map { it.packageName().segments() }
        .reduceOrNull { a, b -> a.zip(b).takeWhile { it.first == it.second }.map { it.first } }.orEmpty().joinToString("."))
}

data class SkippedFile(val file: File, val reason: String)

object SkippedFileReporter {
    fun report(skippedFiles: List<SkippedFile>, reportFile: File) = if (skippedFiles.isEmpty()) null else {
        reportFile.writeText(skippedFiles.joinToString("") { "${it.file.path}: ${it.reason}\n" })
        "Warning: ${skippedFiles.size} class files could not be read, see ${reportFile.path}"
    }
}
