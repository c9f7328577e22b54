package com.gv.core.hibernate3;

/**
 * 按对象查询（findByEg）时追加的条件，如排序（OrderBy）及空值条件（Nullable）。
 */
public interface Condition {
}
