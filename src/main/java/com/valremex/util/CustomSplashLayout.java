/*
 * StartApp splash configuration that supplies the splash view. Built-in themes get their view from
 * ThemeSplashView, while USER_DEFINED inflates the custom screen layout and plays an animated GIF
 * from resources into its splimg ImageView with Glide.
 */
package com.valremex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valremex.photo.frames.R;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.ThemeSplashView;

public class CustomSplashLayout extends SplashConfig{


		
		@Override
		protected View getLayout(Context context) {

			View v = null;  
			// Only USER_DEFINED builds the layout here; every other theme goes to ThemeSplashView.create.
			switch (getTheme()) {
			default: 
				v = ThemeSplashView.create(context, this);
				break;			

			case USER_DEFINED:
				
				// A missing resource or a failed inflation is rethrown with a StartApp message;
				// any other exception is dropped, and whatever v holds at that point, possibly
				// null, is returned.
				try {  
					LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			        v = vi.inflate(getCustomScreen(), null);
					
					ImageView imgvw=v.findViewById(R.id.splimg);
					Glide.with(context).asGif().load(R.drawable.lodeer).into(imgvw);
					break; 
				}
				catch (android.content.res.Resources.NotFoundException e) {  
					throw new android.content.res.Resources.NotFoundException("StartApp: Can't find Custom layout resource");  
				}  
				catch (android.view.InflateException e) {  
					throw new android.view.InflateException("StartApp: Can't inflate layout in Custom mode, Are you sure layout resource is valid?");  
				}
				catch (Exception e) {} 
				
				

			}
			return v;
		}
	

}
