/*
 * Shows one page of a full-screen image pager. Arguments give the position, an optional bundle of
 * image bytes and an optional image list. The local bytes at that position are shown at once. When
 * a loader was passed in, the URL at the same position is downloaded over them with a progress
 * bar, and a tap on the photo closes the host activity.
 */
package com.obvera.charity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.widget.photoview.PhotoView;
import com.obvera.charity.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class PhotoFragment extends Fragment {
	List<byte[]> bytelist =new ArrayList<byte[]>();
	private ProgressBar pBar;
	private AbImageLoader mAbImageLoader;
	private Context context;
	/**
	 * With this constructor the loader and context stay null, so only the byte-array preview runs.
	 */
	public PhotoFragment(){
	}
	public PhotoFragment(AbImageLoader mAbImageLoader,Context context){
		this.mAbImageLoader=mAbImageLoader;
		this.context=context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate=inflater.inflate(R.layout.photo_item_pager, container, false);
		PhotoView photoView = (PhotoView)inflate.findViewById(R.id.vt_photoview);
		pBar=(ProgressBar)inflate.findViewById(R.id.photo_progress);
		Bundle bundle=getArguments();
		int position = bundle.getInt("position");
		Bundle bitmapbundle=bundle.getBundle("bitmap");
		@SuppressWarnings("unchecked")
		List<Imglist> imglist = (List<Imglist>)bundle.getSerializable("imglist");
		if(bitmapbundle!=null){
			Set<String> keySet = bitmapbundle.keySet();
			// Keys are read as "bitmap0" up to "bitmapN-1", where N is the key count; position
			// must fall inside that range.
			for(int i=0;i<keySet.size();i++){
				byte[] bitmapbyte = bitmapbundle.getByteArray("bitmap"+i);
				bytelist.add(bitmapbyte);
			}
			Bitmap bitmap = BitmapUtil.byteToBitmap(bytelist.get(position));
			photoView.setImageBitmap(bitmap);
		}
		if (imglist!=null && mAbImageLoader!=null) {
			String imageUrl = imglist.get(position).getFdImageUrl();
			mAbImageLoader.download(photoView, imageUrl, -123, -123, new AbImageLoader.OnImageListener() {
				
				@Override
				public void onSuccess(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
					pBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoading(ImageView imageView) {
					pBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onError(ImageView imageView) {
					imageView.setImageResource(R.drawable.empty_9);
					pBar.setVisibility(View.GONE);
					// Uses the context given to the constructor, not getActivity().
					MyToast.showMessage(context, "加载失败");
				}
				
				@Override
				public void onEmpty(ImageView imageView) {
					imageView.setImageResource(R.drawable.empty_9);
					pBar.setVisibility(View.GONE);
					MyToast.showMessage(context, "加载失败");
				}
			});
			// The tap-to-close listener is set only when the download path runs.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					PhotoFragment.this.getActivity().finish();
				}
			});
		}
		return inflate;
	}
}
