/*
 * Pairs fixed display text with fixed tooltip text; toString yields the display text, so Swing's
 * default renderers show it.
 */
package com.calsatro.lf.ui;

public final class TooltipProvider_String implements TooltipProvider
    {
    private final String _text, _tooltip;
    
    public TooltipProvider_String(String text, String tooltip)
        {
        _text = text;
        _tooltip = tooltip;
        }

    @Override
    public String toString()
        { return this._text; }

    @Override
    public String provideTooltip()
        { return this._tooltip; }

    }
