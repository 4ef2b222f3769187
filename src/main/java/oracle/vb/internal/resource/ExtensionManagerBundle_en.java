package oracle.vb.internal.resource;

/**
 * English variant of the Extension Manager specific messages.
 */
public class ExtensionManagerBundle_en extends ExtensionManagerBundle {
}
