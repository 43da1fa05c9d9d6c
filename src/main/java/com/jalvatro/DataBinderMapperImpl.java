/*
 * Tells the data-binding runtime about this module's bound layout and names the base adapters
 * mapper as its one dependency, so lookups that miss here can go through that mapper.
 */
package com.jalvatro;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import com.ongame.androidwrapper.penncasino.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Sized for one entry, the environment item layout, at index 1.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);
  static {
    layoutIds.put(R.layout.item_environment, 1);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
