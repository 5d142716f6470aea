// Stand-in for androidx.compose.ui:ui-tooling-preview (not served here): the IDE's preview
// annotations. They only mark composables for the layout preview and do nothing at run time.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS, AnnotationTarget.FUNCTION)
@Repeatable
annotation class Preview(
    val name: String = "",
    val group: String = "",
    val showBackground: Boolean = false,
    val showSystemUi: Boolean = false,
    val device: String = "",
)

/** Marks a composable for a light and a dark preview. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS, AnnotationTarget.FUNCTION)
annotation class PreviewLightDark
