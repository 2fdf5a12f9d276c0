/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.editor;

public class AbstractCreatureClassTemplateEditorWindow
{
}
