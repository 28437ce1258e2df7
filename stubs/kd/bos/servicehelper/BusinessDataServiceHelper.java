// Stand-in for the host platform's kd.bos API: loads entity objects from an in-memory store shared by the stand-in's services.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	/** Entity name, then id as text, then object, in save order. */
	private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

	/**
	 * Stand-in's store: the saved objects of an entity by id as text.
	 */
	public static Map<String, DynamicObject> store(String entity) {
		return STORE.computeIfAbsent(entity, name -> new LinkedHashMap<>());
	}

	/**
	 * Stand-in's store: the saved objects of an entity that match every filter, in save order.
	 */
	public static List<DynamicObject> match(String entity, QFilter[] filters) {
		List<DynamicObject> found = new ArrayList<>();
		for (DynamicObject object : store(entity).values()) {
			boolean match = true;
			for (QFilter filter : filters) {
				match &= filter.test(object);
			}
			if (match) {
				found.add(object);
			}
		}
		return found;
	}

	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(() -> entity);
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		// Returns the stored object itself, so later changes show up without a save; the platform
		// builds new objects from the database.
		return store(entity).get(String.valueOf(pk));
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity) {
		return loadSingle(pk, entity);
	}

	public static DynamicObject[] load(Object[] pks, IDataEntityType type) {
		List<DynamicObject> found = new ArrayList<>();
		for (Object pk : pks) {
			DynamicObject object = loadSingle(pk, type.getName());
			if (object != null) {
				found.add(object);
			}
		}
		return found.toArray(new DynamicObject[0]);
	}

	public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
		// Ignores selectProperties; the platform loads only those fields.
		return match(entity, filters).toArray(new DynamicObject[0]);
	}
}
