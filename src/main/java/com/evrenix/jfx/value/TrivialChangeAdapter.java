/*
 * Lets a subclass react to a value change with only the new value: changed drops the observable
 * and old value and hands newValue to recognizeNewValue, and bind registers this adapter as a
 * listener on a property.
 */
package com.evrenix.jfx.value;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public abstract class TrivialChangeAdapter<T>
	implements ChangeListener<T>
{

	@Override
	public final void changed(
							  final ObservableValue<? extends T> ignore,
							  final T oldValue,
							  final T newValue)
	{
		recognizeNewValue(newValue);
	}
	
	protected abstract void recognizeNewValue(final T val);

	public final void bind(final Property<T> prop)
	{
		prop.addListener(this);
	}

}
