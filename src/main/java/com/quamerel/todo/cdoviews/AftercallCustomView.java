/*
 * Supplies a custom view for the after-call screen. getRootView inflates a native layout into the
 * base class's linear view group and tints its image with a fixed color. It also makes the inner
 * layout a tap target that opens MainActivity.
 */
package com.quamerel.todo.cdoviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.quamerel.todo.MainActivity;
import com.quamerel.todo.R;

public class AftercallCustomView extends CalldoradoCustomView
{

	private Context context;
	private LinearLayout ll;
	private ImageView imageView;
	private LinearLayout nativeLayout;
	
	public AftercallCustomView(final Context context)
	{
		super(context);
		this.context = context;
	}
	
	@Override
	public View getRootView()
	{
   		Log.d(TAG, "onCreateView() 1");
		
    	// View.inflate with a non-null root attaches the layout to that root and returns the root,
    	// so ll is the group from getLinearViewGroup(). The two findViewById lookups search inside
    	// it.
    	ll = (LinearLayout) inflate(context, R.layout.aftercall_native_layout, getLinearViewGroup());
    	imageView = (ImageView) ll.findViewById(R.id.native_imageview);
    	nativeLayout = (LinearLayout) ll.findViewById(R.id.native_layout);
    	imageView.setColorFilter(Color.parseColor("#5b6775"));
    	nativeLayout.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// The intent is started from the base class's context rather than the stored one.
				// It carries the boolean extra isFromCalldorado set to true.
				Intent i = new Intent(getCalldoradoContext(), MainActivity.class);
				i.putExtra("isFromCalldorado", true);
                getCalldoradoContext().startActivity(i);
			}
		});
    	
        return ll;
	}

}
