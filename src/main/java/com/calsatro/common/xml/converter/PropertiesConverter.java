/*
 * Lets XStream handle subclasses of Properties. canConvert widens the match to any subclass.
 * unmarshal reads the entries as a plain Properties and then, for a subclass, copies them into a
 * new instance of that class.
 */
package com.calsatro.common.xml.converter;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Properties;

/**
 * Writes and reads {@link Properties} and its subclasses as plain property entries; a subclass is
 * read back as an instance of the class the mapper names in the XML.
 */
public class PropertiesConverter extends com.thoughtworks.xstream.converters.collections.PropertiesConverter {
	private final Mapper _mapper;

	public PropertiesConverter(Mapper mapper) {
		_mapper = mapper;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		return Properties.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Properties read = (Properties) super.unmarshal(reader, context);
		// The mapper's default implementation of the required type decides which class is
		// returned.
		Class<?> type = _mapper.defaultImplementationOf(context.getRequiredType());
		if (type == Properties.class)
			return read;
		try {
			// The class needs an accessible no-argument constructor; any failure to create it
			// becomes an IllegalStateException that holds the cause.
			Properties props = (Properties) type.getDeclaredConstructor().newInstance();
			props.putAll(read);
			return props;
		} catch (Exception e) {
			throw new IllegalStateException("Unable to create " + type.getName(), e);
		}
	}
}
