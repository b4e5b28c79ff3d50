/*
 * Derives package-level dependency views from compiled bytecode: DsmDependencyExtractor turns
 * class files into class-to-class edges, which one path folds into package pairs at a depth ranked
 * by tree distance, and StrengthClassifier ranks by the strongest kind of target class that
 * ClassTypeCollector assigns.
 */
package no.f12.codenavigator.navigation.dsm

import java.io.File
import no.f12.codenavigator.formatting.OutputFormat
import no.f12.codenavigator.navigation.core.*
import org.objectweb.asm.*
import org.objectweb.asm.commons.*
import org.objectweb.asm.tree.ClassNode

data class PackageDistanceConfig(val packageFilter: String?, val includeExternal: Boolean, val depth: Int, val top: Int, val format: OutputFormat)
data class StrengthConfig(val packageFilter: String?, val includeExternal: Boolean, val top: Int, val format: OutputFormat)
data class ClassDependency(val source: ClassName, val target: ClassName)
data class ExtractResult(val data: List<ClassDependency>, val skippedFiles: List<SkippedFile>)

object DsmDependencyExtractor {
    fun extract(classDirectories: List<File>, projectClasses: Set<ClassName>, packageFilter: PackageName, includeExternal: Boolean, shallow: Boolean): ExtractResult {
        val skippedFiles = mutableListOf<SkippedFile>()
        return ExtractResult(classDirectories.flatMap { it.walk().filter { f -> f.extension == "class" }.toList() }.flatMap { file ->
            runCatching {
                val reader = ClassReader(file.readBytes())
                val names = mutableSetOf<String>()
                // The remapper renames nothing; it only records each internal type name ASM passes
                // through it, and the ClassWriter just serves as the sink.
                reader.accept(ClassRemapper(ClassWriter(0), object : Remapper(Opcodes.ASM9) {
                    override fun map(internalName: String) = internalName.also { names += it }
                }), if (shallow) ClassReader.SKIP_CODE else 0)
                val source = ClassName(reader.className.replace('/', '.'))
                names.map { ClassDependency(source, ClassName(it.replace('/', '.'))) }.filter {
                    // The filter is a plain string prefix on the source package; self-references
                    // are dropped and unscanned targets kept only with includeExternal.
                    source.packageName().value.startsWith(packageFilter.value) && it.target != source && (includeExternal || it.target in projectClasses)
                }
            }.getOrElse { skippedFiles += SkippedFile(file, it.toString()); emptyList() }
        }.distinct(), skippedFiles)
    }
}

fun filterByPackage(dependencies: List<ClassDependency>, packageFilter: PackageName?) = dependencies.filter {
    // Null keeps every edge; otherwise both ends must share the prefix.
    packageFilter == null || listOf(it.source, it.target).all { c -> c.packageName().value.startsWith(packageFilter.value) }
}

object DsmMatrixBuilder {
    fun build(dependencies: List<ClassDependency>, rootPackage: PackageName, depth: Int) = dependencies.map { dependency ->
        listOf(dependency.source, dependency.target).map { PackageName(it.packageName().segments().take(rootPackage.segments().size + depth).joinToString(".")) }
    }.filter { it[0] != it[1] }.groupingBy { it[0] to it[1] }.eachCount()
}

data class PackageDistanceEntry(val source: PackageName, val target: PackageName, val distance: Int, val dependencies: Int)
data class PackageDistanceResult(val entries: List<PackageDistanceEntry>)

object PackageDistanceBuilder {
    fun build(matrix: Map<Pair<PackageName, PackageName>, Int>, top: Int) = PackageDistanceResult(matrix.map { (pair, count) ->
        val (s, t) = pair.first.segments() to pair.second.segments()
        // Path length through the package tree, e.g. no.f12.codenavigator.navigation.dsm to
        // ...navigation.core gives 5 + 5 - 2 * 4 = 2; results come farthest first, then most
        // dependencies.
        PackageDistanceEntry(pair.first, pair.second, s.size + t.size - 2 * s.zip(t).takeWhile { it.first == it.second }.size, count)
    }.sortedWith(compareBy({ -it.distance }, { -it.dependencies })).take(top))
}

object PackageDistanceFormatter {
    fun format(result: PackageDistanceResult) =
        result.entries.joinToString("\n") { "${it.source} -> ${it.target}: distance ${it.distance}, ${it.dependencies} dependencies" }

    fun noResultsHints(packageCount: Int) = listOf("$packageCount packages scanned; try another package filter, a greater depth or includeExternal.")
}

/**
 * Comparisons use the ordinal, so FUNCTIONAL ranks strongest and CONTRACT weakest.
 */
enum class CouplingStrength { CONTRACT, MODEL, FUNCTIONAL }

object ClassTypeCollector {
    fun collect(classDirectories: List<File>, modelAnnotations: Set<String>) = classDirectories.flatMap { it.walk().filter { f -> f.extension == "class" }.toList() }
        .mapNotNull { runCatching { ClassNode().also { n -> ClassReader(it.readBytes()).accept(n, ClassReader.SKIP_CODE) } }.getOrNull() }
        .associate { n ->
            ClassName(n.name.replace('/', '.')) to when {
                // Checked before the flags, so an annotated abstract class counts as MODEL;
                // interfaces also carry ACC_ABSTRACT, so the next case catches both interfaces and
                // abstract classes.
                n.visibleAnnotations.orEmpty().any { Type.getType(it.desc).className in modelAnnotations } -> CouplingStrength.MODEL
                n.access and (Opcodes.ACC_INTERFACE or Opcodes.ACC_ABSTRACT) != 0 -> CouplingStrength.CONTRACT
                else -> CouplingStrength.FUNCTIONAL
            }
        }
}

data class StrengthEntry(val source: PackageName, val target: PackageName, val strength: CouplingStrength, val dependencies: Int)
data class StrengthResult(val entries: List<StrengthEntry>)

object StrengthClassifier {
    fun classify(dependencies: List<ClassDependency>, classTypes: Map<ClassName, CouplingStrength>, top: Int, packageFilter: PackageName?) = StrengthResult(
        filterByPackage(dependencies, packageFilter).groupBy { it.source.packageName() to it.target.packageName() }.filter { it.key.first != it.key.second }
            .map { (pair, deps) -> StrengthEntry(pair.first, pair.second, deps.maxOf { classTypes[it.target] ?: CouplingStrength.FUNCTIONAL }, deps.size) }
            .sortedWith(compareBy({ -it.strength.ordinal }, { -it.dependencies })).take(top))
}

object StrengthFormatter {
    fun format(result: StrengthResult) =
        result.entries.joinToString("\n") { "${it.source} -> ${it.target}: ${it.strength}, ${it.dependencies} dependencies" }

    fun noResultsHints(packageCount: Int) = listOf("$packageCount packages scanned; try another package filter or includeExternal.")
}
