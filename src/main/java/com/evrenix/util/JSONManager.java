package com.evrenix.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class JSONManager {

	public String _filePath;
	public File _file;
	public ObjectMapper _objectMapper;
	public Map<?,?> _properties;

	public JSONManager() {

		_objectMapper = new ObjectMapper();

	}

	public void initFile(String filePath) throws IOException {

		_filePath = filePath;

		initFile();

	}

	public void initFile(File file) throws IOException {

		_file = file;
		_filePath = null;

		initFile();

	}
        
	/**
	 * Accesses extracted properties
	 *
	 * @return
	 */
	public Map<?, ?> accessProperties() {
		return this._properties;
	}

	/**
	 * This method lists properties with the types of their keys and values. When toScreen
         * is set, it additionally prints each line to standard output.
	 *
	 * @param toScreen
	 * @return
	 */
	public String[] printPropertiesAndTypes(boolean toScreen) {
		String[] retv = new String[this._properties.size()];
		Integer idx = 0;
		for (Map.Entry<?,?> entry : _properties.entrySet()) {
			if (idx < this._properties.size()) {
				retv[idx] = entry.getKey() + " (" + entry.getKey().getClass().toString() + ") = " + entry.getValue() + "(" + (entry.getValue() == null ? "null" : entry.getValue().getClass().toString()) + ")";
				if (toScreen) {
					System.out.println(retv[idx]);
				}
				idx++;
			}
		}

		return retv;
	}
        
        public Object getPropertyByObjectKey(Object key) {
            Object retv = null;
            retv = this._properties.get(key);
            return retv;
        }
        
        public Object getPropertyByStringKey(String key) {
            Object retv = null;
            retv = this._properties.get(key);
            return retv;
        }

	/**
	 * Method maps a JSON objects properties to a Map. A file that can't be read or parsed throws,
	 * and the properties are left as they were.
	 */
	public void initFile() throws IOException {

		if (_file == null && _filePath == null) {

			return;

		}

		if (_file == null && _filePath != null) {

			_file = new File(_filePath);

		}

		if (_filePath == null && _file != null) {

			_filePath = _file.getPath();

		}
		System.out.println("File Path is " + _filePath);
		try {

			// Read JSON file into byte array
			byte[] jsonData = Files.readAllBytes(Paths.get(_filePath));
			// Convert byte array to Map
			_properties = _objectMapper.readValue(jsonData, Map.class);

		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		}

	}

	public String convertObjectToJSON(Class objectClass, Object o) {

		if (o == null) {
			return null;
		}
		String retv = null;
		
		try {
			retv = _objectMapper.writeValueAsString(objectClass.cast(o));
		
		} catch (Exception e) {
			
			e.printStackTrace();
		
		}	

		return retv;

	}

}
