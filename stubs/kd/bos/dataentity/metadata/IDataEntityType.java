// Stand-in for the host platform's kd.bos API: the type of a data entity, known by its name.
package kd.bos.dataentity.metadata;

import java.util.Collections;
import java.util.List;

public interface IDataEntityType {

	String getName();

	/**
	 * The stand-in keeps no schema: a type known only by its name has no properties.
	 */
	default List<IDataEntityProperty> getProperties() {
		return Collections.emptyList();
	}
}
