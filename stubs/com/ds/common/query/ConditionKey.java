// Stand-in for the framework's ConditionKey (com.ds.common.query), which can't be had: a
// condition's key, whose toString() is the name of the field it applies to (an enum's name).
package com.ds.common.query;

public interface ConditionKey {
}
