/*
 * Holds the fully qualified annotation names that mark persistence model classes, merged into one
 * de-duplicated set.
 */
package no.f12.codenavigator.navigation.annotation

object FrameworkPresets {
    private val modelAnnotations = mapOf(
        "jpa" to listOf("jakarta.persistence.Entity", "javax.persistence.Entity"),
        "spring-data-mongodb" to listOf("org.springframework.data.mongodb.core.mapping.Document"),
    )

    fun resolveAllModelAnnotations() = modelAnnotations.values.flatten().toSet()
}
