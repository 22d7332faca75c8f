/*
 * Shows store products grouped under sticky section headers, using StickyTestAdapter with the
 * sticky-headers decoration and touch listener. Tapping a header opens
 * OpenItemsFilteredByHeaderActivity for the content provider whose name matches the section at the
 * tapped position. The last instance made by newInstance is kept in a static field, so other
 * screens can call refreshRecyclerView on it. Buy clicks are forwarded to the hosting activity, or
 * else to the listener given to newInstance.
 */
package solderel.topya.parent.store.stycky_recyclerview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.ProductBuyClickListener;

public class StickyHeaderFragment extends BaseDecorationFragment
    implements LoadMoreItemsInTheList, ProductBuyClickListener {
  private static final String ARG_POSITION = "position";
  private StickyTestAdapter adapter;
  private StickyRecyclerHeadersDecoration decor;
  /**
   * Set by newInstance and null before its first call; getInstance returns it.
   */
  private static StickyHeaderFragment instance;
  private RecyclerView list;
  private static ProductBuyClickListener productClick;

  /**
   * Only hands the model to the adapter; the header decoration is invalidated through the observer
   * registered in setRecyclerViewList.
   */
  @Override protected void setAdapterAndDecor(RecyclerView list,
      ProductsAvailableModel productsAvailableModel) {
    adapter.setProductsFeaturedAvailableModel(productsAvailableModel);
  }

  @Override public void setRecyclerViewList(RecyclerView list) {
    // Relies on adapter having been created in onCreate before this is called.
    list.setAdapter(adapter);
    final StickyRecyclerHeadersDecoration headersDecor =
        new StickyRecyclerHeadersDecoration(((StickyTestAdapter) list.getAdapter()));
    list.addItemDecoration(headersDecor);

    final StickyRecyclerHeadersTouchListener touchListener =
        new StickyRecyclerHeadersTouchListener(list, headersDecor);
    touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
      @Override public void onHeaderClick(View header, int position, long headerId) {
        Intent intent = new Intent(getActivity(),
            OpenItemsFilteredByHeaderActivity.class);
        if (adapter.productObjectsItems != null) {
          // Find the item whose provider name is the clicked header's section
          for (int i = 0 ; i < adapter.productObjectsItems.size() ; i++) {
            try {
              if (!adapter.productObjectsItems.get(i).contentProvider.name.trim()
                  .equals(adapter.products.get(position).contentProvider.section.trim())) continue;
            } catch (Exception e) {
              continue;
            }
            try {
              intent.putExtra("ProductsAvailableModel",
                  adapter.productObjectsItems.get(i).contentProvider.href);
              intent.putExtra("ProductsAvailableModelName",
                  adapter.productObjectsItems.get(i).contentProvider.name);
            } catch (Exception e) {
              // If the extras cannot be read, a toast is shown and the activity is still started.
              try {
                Toast.makeText(getActivity(), "null href", Toast.LENGTH_SHORT).show();
              } catch (Exception et) {
                continue;
              }
            }
            try {
              startActivity(intent);
            } catch (Exception e) {
              continue;
            }
            break;
          }
        }
      }
    });
    list.addOnItemTouchListener(touchListener);

    // Cached header views are dropped whenever the adapter reports a full data change, so the
    // headers match the new items.
    list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override public void onChanged() {
        headersDecor.invalidateHeaders();
      }
    });
  }

  @Override public void refreshRecyclerView(String message) {
    super.refreshRecyclerView(message);
  }

  /**
   * Each call replaces the static instance and the fallback click listener.
   */
  public static StickyHeaderFragment newInstance(final int position, ProductBuyClickListener productClick) {
    instance = new StickyHeaderFragment();
    final Bundle args = new Bundle();
    args.putInt(ARG_POSITION, position);
    instance.setArguments(args);
    StickyHeaderFragment.productClick = productClick;
    return instance;
  }

  public static StickyHeaderFragment getInstance() {
    return instance;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new StickyTestAdapter(StickyHeaderFragment.this,getActivity());
    adapter.setOnItemBuyClickListener(this);
    decor = new StickyRecyclerHeadersDecoration(adapter);
  }

  @Override public void setProduct(ProductsAvailableModelClass product, boolean details) {
    // The current activity, rather than the one given to newInstance, which may have been
    // recreated.
    ProductBuyClickListener listener = getActivity() instanceof ProductBuyClickListener
        ? (ProductBuyClickListener) getActivity() : productClick;
    if (listener != null) {
      listener.setProduct(product, details);
    }
  }
}
