/*
 * Command-line entry that prints package-distance and coupling-strength results for one class
 * directory in the named output format.
 */
import java.io.File
import no.f12.codenavigator.formatting.OutputFormat
import no.f12.codenavigator.navigation.dsm.*

fun main(args: Array<String>) {
    val dirs = listOf(File(args[0]))
    // The name must match an OutputFormat constant exactly or valueOf throws.
    val format = OutputFormat.valueOf(args[1])
    val distance = DistanceOrchestrator.run(PackageDistanceConfig(null, false, 2, 10, format), dirs, File("skipped.txt"))
    val strength = StrengthOrchestrator.run(StrengthConfig(null, false, 10, format), dirs, File("skipped.txt"))
    listOfNotNull(distance.formatted, strength.formatted, strength.skippedFileWarning).forEach(::println)
}
