// Stand-in for the host platform's kd.bos API: an entity object whose values sit in a case-insensitive map.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObject {

	private final IDataEntityType type;

	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public DynamicObject(IDataEntityType type) {
		this.type = type;
	}

	/**
	 * The object's type, whose properties are the names stored on this object.
	 */
	public IDataEntityType getDataEntityType() {
		return new IDataEntityType() {

			public String getName() {
				return type.getName();
			}

			public List<IDataEntityProperty> getProperties() {
				// Properties are the names set so far, unlike the platform, where they come from
				// the entity's metadata.
				return values.keySet().stream().map(name -> (IDataEntityProperty) () -> name)
						.collect(Collectors.toList());
			}
		};
	}

	/**
	 * The value stored under the name; a name "a.b" that is not stored follows the reference a.
	 */
	public Object get(String name) {
		int dot = name.indexOf('.');
		if (values.containsKey(name) || dot < 0) {
			return values.get(name);
		}
		DynamicObject reference = getDynamicObject(name.substring(0, dot));
		return reference == null ? null : reference.get(name.substring(dot + 1));
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(get(name));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	/**
	 * The rows stored under the name; an unset name gets an empty collection typed by the name.
	 */
	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		if (get(name) == null) {
			set(name, new DynamicObjectCollection(() -> name));
		}
		return (DynamicObjectCollection) get(name);
	}

	public Object getPkValue() {
		// Always reads "id"; the platform reads the type's primary key property.
		return get("id");
	}
}
