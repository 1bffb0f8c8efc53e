/*
 * Shows the products of the currently selected receipt in a ListView and lets the user add, edit
 * or swipe-delete them. onCreate looks up views through init and loads rows from the local
 * database with setData. onResume loads the rows again, either at once or, for a receipt marked
 * fully processed, after KwitkiGetProductsForReceiptAssynTask finishes and calls setData. A delete
 * runs from the adapter's async task to onDeleteProductListener. That listener removes the row
 * locally, recomputes the receipt total, passes it to KwitkiUpdateDocumentPriceAssyncTask and
 * reloads the products, ending again in setData.
 */
package com.bellebex.kwitki.addnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiGetProductsForReceiptAssynTask;
import com.bellebex.kwitki.asyncTasks.KwitkiUpdateDocumentPriceAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DeleteProductListener;
import com.bellebex.kwitki.listeners.DocumentUpdatePriceListener;
import com.bellebex.kwitki.listeners.GetProductsListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.KwitkiNavigationBarBottom;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class KwitkiProductListActivity extends KwitkiActivity {

	ImageView imgcenter;
	Button addProduct;
	ListView productlist;
	KwitkiNavigationBar topbar;
	KwitkiNavigationBarBottom bottombar;

	List<Product> listofproduct;

	MySQLiteHelper database;

	private KwitkiProductListAdapter adapter;
	TextView prod_list_move_finger;
	LinearLayout movefinger;
	
	@Override
	protected void onResume() {
		super.onResume();		
		getAgent().reportPageView("Products screen.");
		
		// The receipt is read again on each resume so that its is_done value picks the path.
		// DOCUMENT_PROCESSING_COMPLETE waits for the async task's callback before calling setData;
		// any other value reads the database at once.
		Receipt doc = database.getSingleReceipt(Tools
				.getSelectedKwitekId(getApplicationContext()));
		
		if(doc.getIs_done() == Constants.DOCUMENT_PROCESSING_COMPLETE)
		{
			new KwitkiGetProductsForReceiptAssynTask(this, database,
					getProductsListener).executeOnThreadPool();
		
		}else
		{
			setData();
		}
	
	init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_product_list);

		// init must come before setData, which needs the database helper, the ListView and the
		// hint layout that init looks up.
		init();

		setData();

		topbar.setLeftButtonBacground(R.drawable.back_button_selector);
		topbar.getButtonLeft().setOnClickListener(backOnClick);

		imgcenter.setVisibility(View.GONE);
		bottombar.setcenterButtonVisibility(View.GONE);

		bottombar.getButtonLeft().setVisibility(View.GONE);
		bottombar.getButtonRight().setVisibility(View.GONE);

		addProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent addproduct = new Intent(KwitkiProductListActivity.this,
						KwitkiAddProductActivity.class);
				// Opens KwitkiAddProductActivity with edit set to false, whereas a tap on a row
				// opens it with edit set to true and an id_product.
				addproduct.putExtra("edit", false);
				startActivity(addproduct);
			}
		});

	}

	@SuppressLint("CutPasteId")
	void init() {
		// The font is loaded from assets on every call, and init also runs on each resume.
		Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
		database = MySQLiteHelper.getInstance(getApplicationContext());

		topbar = (KwitkiNavigationBar) findViewById(R.id.productTopbar);
		bottombar = (KwitkiNavigationBarBottom) findViewById(R.id.productBottombar);
		productlist = (ListView) findViewById(R.id.listviewProductItems);

		// addProduct is looked up inside the bottom bar's view tree rather than the whole activity
		// layout.
		addProduct = (Button) bottombar.findViewById(R.id.buttonAddproductleft);
		
		imgcenter = (ImageView) topbar.findViewById(R.id.top_show_image);
		prod_list_move_finger = (TextView) findViewById(R.id.prod_list_move_finger);
		movefinger = (LinearLayout) findViewById(R.id.prod_list_linear_movefinger);

		
		addProduct.setTypeface(font);
		prod_list_move_finger.setTypeface(font);
		
		productlist.setDivider(null);

		listofproduct = new ArrayList<Product>();
	}

	/**
	 * Builds a fresh adapter on every call instead of updating the old one, so every delete button
	 * goes back to hidden each time the list reloads.
	 */
	public void setData() {

		listofproduct = database.getAllProductsforReceipt(Tools
				.getSelectedKwitekId(this));

		setAdapter(new KwitkiProductListAdapter(this, listofproduct,
				onDeleteProductListener));
		productlist.setAdapter(getAdapter());
		
		showHelperIfNeeded();

	}
	public void showHelperIfNeeded()
	{
		// The swipe hint is shown only when the receipt has at least one product.
		if(listofproduct.size() > 0)
		{
			movefinger.setVisibility(View.VISIBLE);
		}
		else
		{
			movefinger.setVisibility(View.GONE);
		}
		
	}
	
	View.OnClickListener backOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	/**
	 * Only logs the outcome; the list is reloaded by the products task started after the price
	 * update, not here.
	 */
	private DocumentUpdatePriceListener onDocumentUpdatePriceListener = new DocumentUpdatePriceListener(){
	@Override
	public void onDocumentUpdatePriceFinished(boolean isUpdated) {
	Log.i("GetProductListener",
	"document updateprice completed with " + isUpdated);
	}
	};
	
	
	
	/**
	 * Called when a KwitkiGetProductsForReceiptAssynTask ends; reloads the rows from the database
	 * into a new adapter.
	 */
	private GetProductsListener getProductsListener = new GetProductsListener() {

		@Override
		public void onGetProductsFinished() {
			Log.i("GetProductListener", "get products assync task completed");
			setData();
		}
	};

	private DeleteProductListener onDeleteProductListener = new DeleteProductListener() {

		@Override
		public void onDeleteProductFinished(boolean isDeleted, long productId) {
			Log.i("DeleteProduct", "delte product completed with status "
					+ isDeleted);
	
			// On success the local row is deleted first, so the sum below covers only the products
			// left on the receipt.
			if (isDeleted) {
				database.deleteProduct(productId);
				List<Product> remainingProducts = database.getAllProductsForReceiptId(Tools
						.getSelectedKwitekId(getApplicationContext()));			
				// The sum is sent with two decimals and a dot: remaining products 1.10 and 2.20
				// give "3.30", not the "3.3000000000000003" that String.valueOf would give.
				double suma = 0.0;
				for(int i = 0 ; i < remainingProducts.size();i++)
				{
					Product product = remainingProducts.get(i);
					suma = suma + product.getPrice();
				}
				
				Receipt doc = database.getSingleReceipt(Tools
						.getSelectedKwitekId(getApplicationContext()));
				
					// FormatFigureTwoPlaces uses the default locale's decimal separator, which may
					// be a comma, hence the replace. The adapter always exists here, because
					// setData creates it before any row can be swiped.
					new KwitkiUpdateDocumentPriceAssyncTask(
							KwitkiProductListActivity.this, database, doc, getAdapter().FormatFigureTwoPlaces(suma).replace(",", "."),
							onDocumentUpdatePriceListener).executeOnThreadPool();
					// This redraws rows from the adapter's current list; the reloaded row set
					// arrives when the products task below calls setData.
					getAdapter().notifyDataSetChanged();
				
				new KwitkiGetProductsForReceiptAssynTask(KwitkiProductListActivity.this,
						database, getProductsListener).executeOnThreadPool();
			} else {
				// On failure the database is left untouched and only an alert is shown.
				Tools.showAlertDialog(KwitkiProductListActivity.this,
						"Usuni\u0144\u00f4cie produktu niepowiodlo si\u0144\u00f4 spr\u221a\u2265buj ponownie p\u221a\u2265\u0147\u013cniej."
							);
			}
		}
	};
	
	public KwitkiProductListAdapter getAdapter() {
		return adapter;
	}

	void setAdapter(KwitkiProductListAdapter adapter) {
		this.adapter = adapter;
	}
}
