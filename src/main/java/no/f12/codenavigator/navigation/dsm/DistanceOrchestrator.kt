/*
 * Builds a package distance report from compiled class directories. It scans the project classes,
 * extracts dependencies between them, writes any skipped files to the report file, keeps only the
 * dependencies matching the package filter, builds a matrix at the configured depth, then derives
 * distance entries. An empty result becomes a hint message; otherwise the configured format is
 * rendered.
 */
package no.f12.codenavigator.navigation.dsm

import java.io.File

import no.f12.codenavigator.formatting.JsonFormatter
import no.f12.codenavigator.formatting.LlmFormatter
import no.f12.codenavigator.formatting.OutputWrapper
import no.f12.codenavigator.navigation.core.PackageName
import no.f12.codenavigator.navigation.core.RootPackageDetector
import no.f12.codenavigator.navigation.core.SkippedFileReporter
import no.f12.codenavigator.navigation.core.scanProjectClasses

object DistanceOrchestrator {

    fun run(config: PackageDistanceConfig, classDirectories: List<File>, reportFile: File): DistanceOutput {
        val projectClasses = scanProjectClasses(classDirectories)
        val extractResult = DsmDependencyExtractor.extract(
            classDirectories = classDirectories,
            projectClasses = projectClasses,
            packageFilter = config.packageFilter?.let { PackageName(it) } ?: PackageName(""),
            includeExternal = config.includeExternal,
            shallow = false
        )
        // The warning is returned in both result paths, so skipped files are still reported when
        // nothing is found.
        val skippedWarning = SkippedFileReporter.report(extractResult.skippedFiles, reportFile)
        val packageFilter = config.packageFilter?.let { PackageName(it) }
        val filteredDeps = filterByPackage(extractResult.data, packageFilter)
        val rootPackage = RootPackageDetector.detectFromClassNames(projectClasses.toList())
        // The root package is detected from all project classes, not just the filtered ones.
        val matrix = DsmMatrixBuilder.build(filteredDeps, rootPackage, config.depth)
        val result = PackageDistanceBuilder.build(matrix, config.top)
        if (result.entries.isEmpty()) {
            // This counts distinct packages among the scanned classes for the hints; for example,
            // a.X, a.Y and b.Z give 2.
            val packageCount = projectClasses.map { it.packageName() }.distinct().size
            return DistanceOutput(OutputWrapper.emptyResult(config.format, "No inter-package dependencies found.", PackageDistanceFormatter.noResultsHints(packageCount)), skippedWarning)
        }
        // The text, JSON and LLM renderers are passed as lambdas alongside config.format.
        return DistanceOutput(OutputWrapper.formatAndWrap(config.format, { PackageDistanceFormatter.format(result) }, { JsonFormatter.formatDistance(result) }, { LlmFormatter.formatDistance(result) }), skippedWarning)
    }
}
