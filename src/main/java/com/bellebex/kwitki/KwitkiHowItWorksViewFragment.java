/*
 * Shows one walkthrough page: a message in a font loaded from assets, above an image. newInstance
 * puts the message and image resource id into the arguments bundle. onCreateView reads them back
 * and applies them to the inflated layout, so the page's content lives only in its arguments.
 */
package com.bellebex.kwitki;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class KwitkiHowItWorksViewFragment extends Fragment {
	  public static final String MESSAGE = "message";
	    public static final String IM_ID   = "imageid";
	    Context context;
	    int imageid;
	 
	    /**
	     * Fragments must be created through this method, because onCreateView expects both keys in
	     * getArguments().
	     */
	    public static final KwitkiHowItWorksViewFragment newInstance(String message,int imid)
	    {
	    	KwitkiHowItWorksViewFragment frag = new KwitkiHowItWorksViewFragment();
	        Bundle arg = new Bundle();
	        arg.putString(MESSAGE, message);
	        arg.putInt(IM_ID, imid);

	        frag.setArguments(arg);
	        return frag;
	    }
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	     
	     }
	     @Override
	     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	     {
	    	 this.context=this.getActivity().getApplicationContext();
	 		 // The font is loaded from assets each time the view is created.
	 		 Typeface font = Typeface.createFromAsset(context.getAssets(), "MuseoSans-700.otf");
	    	 String message = getArguments().getString(MESSAGE);
	    	 int imageId = getArguments().getInt(IM_ID);
	         View v = inflater.inflate(R.layout.kwitki_viewpage_fragment, container, false);
	         TextView messagetv = (TextView)v.findViewById(R.id.textView);
	         ImageView imv = (ImageView)v.findViewById(R.id.imageview);
	         messagetv.setText(message);
	         messagetv.setTypeface(font);
	         imv.setImageResource(imageId);
	         return v;
	    }
}
