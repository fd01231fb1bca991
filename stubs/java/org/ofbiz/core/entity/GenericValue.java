// Stand-in for OFBiz's GenericValue: one change item, a value by field name, null where absent.
package org.ofbiz.core.entity;

import java.util.HashMap;

public class GenericValue extends HashMap<String, Object> {
}
