/*
 * Runs both analyses over the project's own compiled classes and checks ranking order, coupling
 * classification and the skipped-file warning.
 */
package no.f12.codenavigator.navigation.dsm

import java.io.File
import kotlin.test.*
import no.f12.codenavigator.formatting.OutputFormat

class OrchestratorTest {
    private val report = File("target/skipped.txt")

    @Test
    fun distanceListsFarthestPairsFirst() {
        val text = DistanceOrchestrator.run(PackageDistanceConfig(null, false, 2, 10, OutputFormat.TEXT), listOf(File("target/classes")), report).formatted!!
        // Segment arithmetic as in PackageDistanceBuilder, e.g. ...navigation.dsm to ...formatting
        // gives 5 + 4 - 2 * 3 = 3.
        assertContains(text.lines().first(), ": distance 3, ")
        assertContains(text, "no.f12.codenavigator.navigation.dsm -> no.f12.codenavigator.navigation.core: distance 2, ")
    }

    @Test
    fun strengthClassifiesCouplingsAndReportsUnreadableFiles() {
        // These bytes are not a class file, so ASM fails on them.
        File("target/broken/no/f12/codenavigator/A.class").apply { parentFile.mkdirs() }.writeText("broken")
        val out = StrengthOrchestrator.run(StrengthConfig(null, false, 10, OutputFormat.JSON), listOf(File("target/classes"), File("target/broken")), report)
        assertContains(out.formatted!!, """"target":"no.f12.codenavigator.navigation.annotation","strength":"FUNCTIONAL","dependencies":1}""")
        // Same text SkippedFileReporter.report builds for one skipped file.
        assertEquals("Warning: 1 class files could not be read, see target/skipped.txt", out.skippedFileWarning)
    }
}
