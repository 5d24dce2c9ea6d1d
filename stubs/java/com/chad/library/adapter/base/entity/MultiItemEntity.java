package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (not served by Maven Central): an
 * adapter item that names its view type.
 */
public interface MultiItemEntity {

  int getItemType();
}
