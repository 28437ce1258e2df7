// Stand-in for the host platform's kd.bos API: a list of entity rows of one type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;

	private IDataEntityType type;

	public DynamicObjectCollection() {
	}

	public DynamicObjectCollection(IDataEntityType type) {
		this.type = type;
	}

	public IDataEntityType getDynamicObjectType() {
		return type;
	}
}
