/*
 * Data-binding mapper with no layouts or binding ids of its own beyond id 0. collectDependencies
 * hands layout work to the base adapters mapper, and every lookup here resolves to 0, null or
 * "_all".
 */
package com.braletor.eagle.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EagleDataBinderMapper extends DataBinderMapper {
  /**
   * Created empty, so get returns 0 for every layout id and neither tag check below can throw.
   */
  private static final SparseIntArray layoutIdLookup = new SparseIntArray(0);
  public EagleDataBinderMapper() {
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (layoutIdLookup.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Returns null for every layout, because this mapper binds none itself.
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map is empty, so every tag, null or not, yields 0.
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 maps to "_all"; any other id returns null.
    String tmpVal = BrIdStringHolder.idToName.get(localId);
    return tmpVal;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // The null and length checks come before view[0] is read, so an empty array never indexes out
    // of bounds.
    if (view != null && view.length != 0 && layoutIdLookup.get(layoutId) > 0
        && view[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
  /**
   * Nested holder classes are initialized on first use, so their tables are built only when a
   * lookup needs them.
   */
  private static class BrIdStringHolder {
    static final SparseArray<String> idToName = new SparseArray<String>(1);
    static {
      idToName.put(0, "_all");
    }
  }
  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
