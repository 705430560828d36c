/*
 * Shows a photo in a square preview with an optional caption, then either returns the photo's file
 * path to the caller or sends the photo and caption for upload. A behaviour object is resolved
 * once from the intent's behaviour extra. It decides whether the caption is shown and what the
 * approve button does. The photo arrives in one of two ways. Either the caller supplies an
 * EXTRA_OUTPUT file that is loaded at once, or, in import mode, onResume opens the gallery, the
 * picked image goes through a square crop into a new file, and onActivityResult loads that file.
 * Loading can first fetch a sticker. fuseBitmaps then merges the sticker with the photo in the
 * background, saves the result over the same file and shows it on the UI thread. The photo editor
 * also edits that file in place and is reloaded on return.
 */
package com.allavo.ui.camera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.allavo.Constants;
import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.ui.almalence.AMDNewCameraActivity;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.ui.widget.AMDSquareImageView;
import com.allavo.ui.widget.spans.CustomTypefaceSpan;
import com.allavo.util.AMDLogger;
import com.allavo.util.AMDTextUtils;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

/**
 * Displays a full screen preview of the photograph
 * and custom caption for uploading to service.
 */
public class AMDUploadPhotoActivity extends AMDBaseActivity {

	/**
	 * Request codes for startActivityForResult. onActivityResult routes results by these three
	 * values, so they must stay distinct.
	 */
	protected static final int ACTION_REQUEST_FEATHER = 200;
	protected static final int ACTIVITY_SELECT_IMAGE = 101;
	protected final static String API_SECRET = "YOUR_AVIARY_API_SECRET";

	private static final String BAD_ADDR_1 = "https://lh5.googleusercontent.com";
	
	private static final String TAG = "CAMERA";
	
	public static final int CROP_PHOTO_REQUEST_CODE = 102;
	/**
	 * Caption line cap: releasing Enter when the text already splits into this many lines or more
	 * cuts the text at its last line break.
	 */
	public static final int MAX_LINES = 4;
	
	/**
	 * Tool names handed to the editor as its tools-list extra in startAviary.
	 */
	public static final String[] AVIARY_CONSTANTS = {"ORIENTATION", "BRIGHTNESS", "EFFECTS", "TEXT", "SHARPNESS" };
	/**
	 * Prefixes that isAddressValid rejects. A picked image whose URI starts with any of them gets
	 * the not-supported dialog instead of the crop step.
	 */
	private static final String[] listOfBadAddrs = {BAD_ADDR_1};
	
	private EditText mCaption;
	
	private IIUploadBehaviour behaviour; // behavior controller
	private String fileName; // filename path
	private Bitmap bitmapFile; // bitmap
	/**
	 * File of the current photo, rebuilt from fileName by loadBitmapImageAndSetImageView and
	 * onAviaryResult. startAviary, fuseBitmaps and tryUploadImage read it, so a load must have run
	 * first.
	 */
	private File imgFile;
	private View cover;
	private AMDSquareImageView imageView;
	/**
	 * Sent to the editor as max-image-size. It is taken from the screen width when the instance is
	 * created.
	 */
	private int size = ThemeMngr.SCREEN_WIDTH;
	/**
	 * Target file of the crop activity; after a successful crop it becomes the photo file.
	 */
	private File photoHandlingDestFile;
	/**
	 * Set in onCreate for import mode so that onResume opens the gallery picker, then cleared
	 * there so the picker opens once.
	 */
	private boolean isGoToImportPhoto;
	/**
	 * Boxed so that null means the import_photo extra has not been read yet.
	 */
	private Boolean isImportPhoto;

	@Override
	public String getTag(){
		return TAG;
	}
	
	/**
	 * Plain prefix test: true unless addr starts with a listed prefix. Callers check for a null
	 * URI first.
	 */
	public static boolean isAddressValid(String addr) {
		boolean retVal = true;
		for (String str : listOfBadAddrs) {
			if (addr.startsWith(str)) { 
				retVal = false;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Reads the import_photo extra on first use and caches it; importImage later sets the cache to
	 * true.
	 */
	private Boolean isImportPhoto() {
		if (isImportPhoto == null) {
			isImportPhoto = getIntent().getBooleanExtra("import_photo", false);
		}
		return isImportPhoto;
	}
	
	/**
	 * Resolves the behaviour on first use. When the behaviour extra is absent it falls back to the
	 * image-capture id, and the factory maps the id to an implementation.
	 */
	private IIUploadBehaviour getBehaviour() {
		if (behaviour == null) {
			String behaviorId = getIntent().getStringExtra("behaviour");
			if (behaviorId == null)	behaviorId = "amd.media.action.IMAGE_CAPTURE";
			
			behaviour = AMDUploadFactory.getBehavior(behaviorId);
		}
		return behaviour; 
	
	}
	private String getPhotoFileName() {return fileName;}
	private void setImageFile(String fileName) { this.fileName = fileName;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AMDLogger.LogDebug(Log.DEBUG, TAG, "onCreate");
		
		setContentView(R.layout.amd_activity_upload_photo);
		cover = findViewById(R.id.amd_upload_photo_cover);
		cover.setOnClickListener(null);
		
		mCaption = (EditText) findViewById(R.id.cameraCaption);
		AMDTextUtils.setHashtagsCompatibility(mCaption, false);

		/* turn on the caption box if the caption needs to be shown*/
		if (getBehaviour().isShowElementsInScreen()) showCaptionView();
		else hideCaptionView();
		
		/* close the keyboard when clicking on the image view*/
		imageView = (AMDSquareImageView) findViewById(R.id.upload_image);
		// Tapping the preview hides the soft keyboard opened by the caption field.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(mCaption.getWindowToken(), 0);
			}
		});
		
		// Import mode defers the gallery picker to onResume. Otherwise the caller must supply
		// EXTRA_OUTPUT, whose path becomes the photo file and is loaded at once.
		if (isImportPhoto()) {
			isGoToImportPhoto = true;
		} else {
			Uri forceFilenameUri = (Uri)getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
			setImageFile(forceFilenameUri.getPath());
			
			loadBitmapImageAndSetImageView();
		}
		
		Button btnUpload = (Button) findViewById(R.id.amd_cameraUpload);
		btnUpload.setOnClickListener(onClickApprove);
	
		setMagicWand();
		reportCameraSnapped();

	}

	public void setMagicWand() {
		
		Button btnMagicWand = (Button) findViewById(R.id.amd_cameraMagicWand);
	
		// Puts the icon font on the first character of the label only (span 0 to 1) and leaves the
		// rest in the regular font, so the label needs at least one character.
		TypefaceSpan FAtypeface = new CustomTypefaceSpan("sans-serif",FontMngr.getFont(ThemeFontEnum.FONT_AWESOME, false));
		String text = btnMagicWand.getText().toString();
		Spannable mySpannable = new SpannableString(text);
		mySpannable.setSpan(FAtypeface, 0, 1,
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btnMagicWand.setText(mySpannable);
		
		
		btnMagicWand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAviary();
			}
		});
	}
	
	@Override 
	public void onDestroy(){
		// Detaches the bitmap from the view before teardown and flushes queued analytics events.
		imageView.setImageBitmap(null);
		
		MixPanelHelper.getInstance().flush();
		
		super.onDestroy();
		
	}

	@Override
	protected Integer getStatusBarColor() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// On success: a picked image goes to cropping, a finished crop becomes the photo file and
		// is loaded, and an editor result reloads the edited file. On cancel, only the picker and
		// crop steps report a failed import and close the activity; a cancelled edit keeps the
		// current preview.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case ACTIVITY_SELECT_IMAGE:
				onImageSelected(resultIntent);
				break;
			case CROP_PHOTO_REQUEST_CODE:
				setImageFile(photoHandlingDestFile.getAbsolutePath());
				loadBitmapImageAndSetImageView();
				break;
			case ACTION_REQUEST_FEATHER:
				onAviaryResult(true);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, resultIntent);
				break;
			}
		} else {
			switch(requestCode) {
			case ACTIVITY_SELECT_IMAGE:
			case CROP_PHOTO_REQUEST_CODE:
				MixPanelHelper.getInstance().reportCameraImportImage(false);	
				finish();
				break;
			default:
				//Do nothing
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before importImage so that coming back from the picker does not open
		// it again.
		if (isGoToImportPhoto) {
			isGoToImportPhoto = false;
			importImage();	
		}
	}
	
	@Override
	protected void reactToOnBackPressed() {
		// returnToCamera releases the bitmap, deletes the photo file and finishes.
		if (isReactToOnBackPressed()) {
			returnToCamera();
		}
		super.reactToOnBackPressed();
	}

	private void onImageSelected(Intent resultIntent){
		Intent intent = null;
		
		// The crop is fixed at 1:1 and written to a fresh file. With return-data false, the image
		// comes back through that file, not inside the result intent.
		Uri selectedImage = resultIntent.getData();
		if (selectedImage != null && isAddressValid(selectedImage.toString())) {
			photoHandlingDestFile = Constants.generatePhotoFile();
			intent = new Intent("com.android.camera.action.CROP");		
			intent.setDataAndType(selectedImage, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("return-data", false);
			intent.putExtra("scale", false);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoHandlingDestFile));
			try {
				// If no crop activity exists, the user is told and the activity closes.
				startActivityForResult(intent, CROP_PHOTO_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "There was a problem processing the file, please try again", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else { 
			// missing or unsupported image address: show the "not supported" dialog
			intent = new Intent(getApplicationContext(), AMDCameraDialogActivity.class);
			intent.putExtra("is_not_supported", true);
			startActivity(intent);
			finish();
		}
	}
	
	public void onAviaryResult(boolean isUsedEffects) {
		// The editor writes its output over the same path (see startAviary), so the file is
		// decoded again, capped at MAX_IMAGE_SIZE, and shown. If the file is missing, the preview
		// stays as it was.
		imgFile = new File(getPhotoFileName());
		if (imgFile.exists()) {
			Crashlytics.log("onAviaryResult");

			Bitmap imageBitmap = AMDCameraUtils.decodeBitmap(imgFile.getPath(), AMDCameraUtils.MAX_IMAGE_SIZE);
			setMainPicture(imageBitmap);
		}

		// Analytics are reported here and elsewhere only when no camera is waiting for the photo.
		if (!getBehaviour().isCameraWaitingForPhoto()) MixPanelHelper.getInstance().reportBackFromEffects(isUsedEffects);
	}

	private void importImage() {
			
		// let the user pick an image from the gallery
		isImportPhoto = true;
		// Picks from external image storage; the result returns under ACTIVITY_SELECT_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
		
		MixPanelHelper.getInstance().reportCameraImport();

	}
	/**
	 * Hides both the caption wrapper and its divider, so the preview has no caption area.
	 */
	public void hideCaptionView() {
		findViewById(R.id.amd_caption_wrapper).setVisibility(View.GONE);
		findViewById(R.id.amd_shareBottomStripDivider).setVisibility(View.GONE);
	}
	
	/**
	 * The length and line limits exist only when the caption is shown, because these listeners are
	 * added nowhere else.
	 */
	public void showCaptionView() {
		// 140 character limit
		mCaption.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				// The edit is refused when the resulting text would pass 140 characters, and only
				// the text before the edit point is kept. For example, 138 characters with 5
				// inserted give 143, so the text before the edit point stays.
				if ((s.length() - count + after) > 140) {
					Toast.makeText(getApplicationContext(), "no more room", Toast.LENGTH_SHORT).show();
					
					String trimmedString = s.subSequence(0, start).toString();
					mCaption.setText("");
					mCaption.append(trimmedString);
				} 
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
				
		mCaption.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checked on key release. Returning false lets the field still handle the Enter
				// key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						String mycontent = ((EditText)v).getText().toString();
						
						// split drops trailing empty parts. For example, "a\nb\nc\nd\n" gives 4
						// parts, reaching the cap, so the text is cut at its last break to
						// "a\nb\nc\nd".
						if (mycontent.split("\\n").length >= MAX_LINES) {
							Toast.makeText(getApplicationContext(), "no more room", Toast.LENGTH_SHORT).show();
							
							int lastLineBreak = mycontent.lastIndexOf("\n");
							String trimmedString = mycontent.substring(0, lastLineBreak);
							
							((EditText)v).setText("");
							((EditText)v).append(trimmedString);
						}
						
				    }
				}
				
				return false;
			}
		});

	}
	
	private void loadBitmapImageAndSetImageView(){
		// Nothing happens if the photo file is missing. With a sticker_uri extra, the sticker is
		// fetched first; a failed fetch still merges without a sticker, while a cancelled fetch
		// calls neither branch.
		imgFile = new File(getPhotoFileName());
		if(imgFile.exists()) {
			String stickerUrl = getIntent().getStringExtra("sticker_uri");
			if(stickerUrl != null){
				ImageLoader.getInstance().loadImage(stickerUrl, Manager.getDisplayOptions().build(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
						fuseBitmaps(null);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						fuseBitmaps(loadedImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			} else {
				fuseBitmaps(null);
			}
		}
	}
	
	/**
	 * Hides the cover and shows the bitmap. Images narrower than they are tall are pinned to the
	 * top with FIT_START, and others fill the square with CENTER_CROP. A recycled bitmap is
	 * refused with IllegalStateException.
	 */
	private void setMainPicture(Bitmap imageBitmap) {
		cover.setVisibility(View.GONE);
		if (imageBitmap.isRecycled()) {
			throw new IllegalStateException("bitmap is already recycled");
		}
		
		imageView.setImageBitmap(imageBitmap);
		if (imageBitmap.getWidth() < imageBitmap.getHeight()){
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	/**
	 * fuseBitmaps calls this to overwrite the photo file with the merged image through
	 * AMDCameraUtils.saveBitmap.
	 */
	public void saveBitmap(Bitmap bitmap, String fileName) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		AMDCameraUtils.saveBitmap(bitmap, fileName);
	}

	private void startAviary() {
		// Input and output are the same file, so the edited JPEG, at quality 100 and with hi-res
		// output capped at 5 megapixels, replaces the photo, and onAviaryResult reloads it.
		Intent newIntent = new Intent(this, FeatherActivity.class);
		newIntent.setData(Uri.fromFile(imgFile));
		newIntent.putExtra("extra-api-key-secret", API_SECRET);
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + imgFile.getAbsolutePath()));
		newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
		newIntent.putExtra("output-quality", 100);
		newIntent.putExtra("tools-list", AVIARY_CONSTANTS);
		newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
		newIntent.putExtra("max-image-size", size);
		startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
	}

	private void reportCameraSnapped() {
		// PROCESSING_TIME is a static timestamp shared with the camera activity, and -1 means
		// nothing is pending. Elapsed milliseconds are reported in whole seconds (2,750 ms gives
		// 2), and the reset makes each snap report once.
		if (AMDNewCameraActivity.PROCESSING_TIME != -1) {
		    long passed = System.currentTimeMillis() - AMDNewCameraActivity.PROCESSING_TIME;
		    passed = passed/1000;
		    
		    if (!getBehaviour().isCameraWaitingForPhoto()) MixPanelHelper.getInstance().reportCameraSnapped(passed);
		    AMDNewCameraActivity.PROCESSING_TIME = -1;
		}
	}
	
	private void returnPhoto() {
		// The path goes back in image_uri and the file is kept, unlike in returnToCamera, which
		// deletes it.
		Intent intent = new Intent();
		intent.putExtra("image_uri", fileName);
		setResult(RESULT_OK, intent);

		getRidOfTheImageAndTheBitmap();
		finish();
	}
	
	private boolean returnToCamera() {
		getRidOfTheImageAndTheBitmap();
		if (!getBehaviour().isCameraWaitingForPhoto()) MixPanelHelper.getInstance().reportCameraUploadCanceled();

		File file = new File(getPhotoFileName());
		// false when the file could not be deleted, for example when it does not exist.
		boolean result = file.delete();

		finish();
		
		return result;
	}
	
	private void tryUploadImage() {
			
		// The caption is read now. When trySendPhoto runs the callback, it shows the uploading
		// toast and finishes with RESULT_OK.
		final String text = mCaption.getText().toString();
		AMDActions.trySendPhoto(this, new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), R.string.amd_uploading_photo, Toast.LENGTH_LONG).show();
				AMDLogger.LogDebug(Log.DEBUG, TAG, "AddPendingPhotos");
				reportToMixPanel(text.length() > 0);
				setResult(RESULT_OK);
				finish();
			}
		}, text, getEventId(), imgFile.getPath());
	}
	
	private void getRidOfTheImageAndTheBitmap() {
		
		// release the bitmap of the full-size photo
		if (bitmapFile != null) {
			// Only bitmapFile, the merged image from fuseBitmaps, is recycled. It is detached from
			// the view first so the view never draws a recycled bitmap.
			Crashlytics.log("recycling image");
			imageView.setImageBitmap(null);
			bitmapFile.recycle();
			bitmapFile = null;
		}
		
		System.gc();
	}
	
	private void reportToMixPanel(boolean isUsingCaption) {
	}
	
	private View.OnClickListener onClickApprove = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	AMDLogger.LogDebug(Log.DEBUG, TAG, "onClickApprove");
        	
        	// A waiting camera gets the file path back; otherwise the photo and caption go to
        	// upload.
        	if (getBehaviour().isCameraWaitingForPhoto()) {
        		
        		returnPhoto();
        	} else {
            	tryUploadImage();
        	}

        }
    };
    
    public Task<Void> fuseBitmaps(final Bitmap sticker) {
		// Runs in the background. It reads the photo_type and isImageMirrored extras, builds the
		// bitmap from imgFile plus the optional sticker, and saves it over the photo file. The
		// continuation then shows it on the UI thread.
		return Task.callInBackground(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				Bundle bundle = getIntent().getExtras();
				AMDPhotoTypeEnum photoType = (AMDPhotoTypeEnum) bundle.getSerializable("photo_type");
				boolean isUsingFrontFacingCamera = bundle.getBoolean("isImageMirrored", false);
				Bitmap retVal = AMDCameraUtils.getBitmap(sticker, imgFile.getPath(), photoType, isUsingFrontFacingCamera);
				Crashlytics.log("we have the bitmap is it recycled? " + retVal.isRecycled());
				saveBitmap(retVal, getPhotoFileName());
				Crashlytics.log("we saved the bitmap is it recycled? " + retVal.isRecycled());
				return retVal;
			}
		}).continueWith(new Continuation<Bitmap, Void>() {
			@Override
			public Void then(Task<Bitmap> task) throws Exception {
				// An exception in the background step leaves the result null, which takes the
				// error-toast branch. On success the bitmap is kept in bitmapFile so it can be
				// recycled later.
				if (task.getResult() != null) {
					Bitmap bitmap = task.getResult();
					if (bitmap != null) {
						setMainPicture(bitmap);
						bitmapFile = bitmap;
						cover.setVisibility(View.GONE);
					}
				} else {
					//show toast for error
					Toast.makeText(getApplicationContext(), "There was a problem processing the file, please try again", Toast.LENGTH_LONG).show();
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

}
