/*
 * Runs one file pick per MethodChannel call: startPick stores the pending result and a request
 * code, then shows a bottom sheet of camera, album and file options or goes straight to the
 * requested source. onActivityResult takes the returned content URI, or the camera capture URI,
 * rejects other schemes and this app's own provider authorities, and checks the file's first bytes
 * against the FileTypePolicy on a worker thread. Every path ends in finishPick, which dismisses
 * the sheet, revokes or keeps capture grants, deletes an unused capture file and answers the call
 * once.
 */
package com.galtefen.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.galtefen.FileTypePolicy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.StringsKt;

import kotlin.io.CloseableKt;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import kotlin.collections.CollectionsKt;

import io.flutter.plugin.common.MethodChannel;

@SourceDebugExtension({"SMAP\nMaterialPicker.kt\nKotlin\n*S Kotlin\n*F\n+ 1 MaterialPicker.kt\ncom/galtefen/app/MaterialPicker\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n+ 3 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n+ 4 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 5 ArraysJVM.kt\nkotlin/collections/ArraysKt__ArraysJVMKt\n*L\n1#1,244:1\n3919#2:245\n4434#2,2:246\n1869#3,2:248\n1740#3,3:251\n774#3:256\n865#3,2:257\n1869#3,2:259\n1#4:250\n37#5,2:254\n*S KotlinDebug\n*F\n+ 1 MaterialPicker.kt\ncom/galtefen/app/MaterialPicker\n*L\n44#1:245\n44#1:246,2\n46#1:248,2\n145#1:251,3\n165#1:256\n165#1:257,2\n185#1:259,2\n146#1:254,2\n*E\n"})
public final class MaterialPicker {
    // Static, so the stale-capture sweep in the constructor runs only for the first instance
    // created in the process.
    public static boolean cacheCleaned;
    // 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; captures last modified further
    // back than this are deleted by the constructor.
    private static final long MAX_CAPTURE_AGE_MILLIS = 86400000;
    // Shared by all instances; startPick hands out the current value and wraps back to 8231 once
    // the counter passes 60000.
    public static int nextRequestCode = 8231;
    @NotNull
    public final Activity activity;
    // True while the worker thread checks a returned file's header; onActivityResult ignores
    // further results and cancelIfCaptured does not keep the capture while it is set. finishPick
    // clears it.
    public boolean headerCheckInProgress;
    // Temp JPEG created by launchCamera; finishPick deletes it unless a URI was delivered or the
    // capture is kept.
    @Nullable
    public File captureFile;
    // FileProvider URI of captureFile handed to the camera; when set, onActivityResult uses it
    // instead of the intent data.
    @Nullable
    public Uri captureUri;
    // The option sheet currently shown; cleared when an option is tapped, so further taps on the
    // same sheet do nothing.
    @Nullable
    public Dialog dialog;
    // Policy for the current pick, replaced by startPick; it decides which options the sheet
    // offers, which types the document picker gets and whether the header check passes.
    @NotNull
    public FileTypePolicy mimeFilter;
    // The channel call awaiting an answer; non-null means a pick is running, and finishPick nulls
    // it before answering so each call is answered once.
    @Nullable
    public MethodChannel.Result pendingResult;
    // Code used for every activity launched for this pick and matched in onActivityResult.
    public int requestCode;

    public MaterialPicker(@NotNull Activity activity) {
        this.activity = activity;
        // An initial policy for use before any pick; startPick replaces it.
        this.mimeFilter = new FileTypePolicy(CollectionsKt.emptyList());
        // Once per process, drop camera captures older than a day
        if (!cacheCleaned) {
            File cacheDir = activity.getCacheDir();
            // A missing directory makes listFiles return null, which skips the sweep but still
            // marks it done.
            File[] listFiles = new File(cacheDir, "material-captures").listFiles();
            if (listFiles != null) {
                List<File> staleFiles = new ArrayList<>();
                for (File file : listFiles) {
                    // Stale files are collected first and deleted in a second loop.
                    if (System.currentTimeMillis() - file.lastModified() > MaterialPicker.MAX_CAPTURE_AGE_MILLIS) {
                        staleFiles.add(file);
                    }
                }
                for (File it : staleFiles) {
                    try {
                        // Rebuilds the provider URI the camera was given and revokes read and
                        // write grants before deleting; failures are caught per file so the
                        // remaining files are still processed.
                        this.activity.revokeUriPermission(FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".material-file-provider", it), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        it.delete();
                    } catch (Throwable th) {
                    }
                }
            }
            cacheCleaned = true;
        }
    }

    // Builds the sheet in code: handle bar, title, subtitle, option rows and a cancel label. The
    // camera row appears only when the policy allows JPEG, the album row only when it has image
    // types; the file row is always added. Cancel, an outside touch or back ends the pick with no
    // URI and no error.
    public final void showPickerDialog() {
        final int MATERIAL_BLUE = Color.rgb(0, 82, 212);
        final Dialog dialog = new Dialog(this.activity);
        // Has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog = dialog;
        LinearLayout root = new LinearLayout(this.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners get 24dp and the sheet sits flush on the bottom edge.
        background.setCornerRadii(new float[]{dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(24), 0.0f, 0.0f, 0.0f, 0.0f});
        root.setBackground(background);
        View handle = new View(this.activity);
        handle.setBackground(roundedBackground(Color.rgb(220, 224, 230), 2));
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(dpToPx(36), dpToPx(4));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.bottomMargin = dpToPx(20);
        root.addView(handle, handleParams);
        TextView title = createLabel("上传材料", 20.0f, Color.rgb(23, 29, 38));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        root.addView(title);
        TextView subtitle = createLabel("请选择上传方式", 13.0f, Color.rgb(125, 133, 145));
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(0, dpToPx(8), 0, dpToPx(12));
        root.addView(subtitle);
        if (this.mimeFilter.isJpegAllowed()) {
            addOptionRow(root, dialog, MATERIAL_BLUE, "拍照", "拍摄清晰、完整的材料照片", ResourceIds.Drawables.iconCamera, new Function0() {
                @Override
                public final Object invoke() {
                    MaterialPicker.this.launchCamera();
                    return Unit.INSTANCE;
                }
            });
        }
        if (this.mimeFilter.hasImages()) {
            addOptionRow(root, dialog, MATERIAL_BLUE, "从相册选择", "选择已保存的 " + this.mimeFilter.getImageLabelText() + " 图片", ResourceIds.Drawables.iconAlbum, new Function0() {
                @Override
                public final Object invoke() {
                    // From the sheet, an album with no handler falls back to the document picker
                    // limited to image types.
                    MaterialPicker.this.pickFromGallery(true);
                    return Unit.INSTANCE;
                }
            });
        }
        addOptionRow(root, dialog, MATERIAL_BLUE, "选择文件", "支持 " + this.mimeFilter.getLabelText() + " 文件", ResourceIds.Drawables.iconFile, new Function0() {
            @Override
            public final Object invoke() {
                MaterialPicker.this.launchFilePicker(MaterialPicker.this.mimeFilter.getTypes());
                return Unit.INSTANCE;
            }
        });
        TextView cancel = createLabel("取消", 16.0f, Color.rgb(104, 111, 123));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, dpToPx(20), 0, dpToPx(8));
        cancel.setFocusable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // finishPick dismisses the sheet itself through the dialog field.
                MaterialPicker.onCancelLabelClicked(MaterialPicker.this, view);
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        // Back press or outside touch cancels the dialog and lands here; dismiss() alone does not
        // call this listener, so tapping an option does not end the pick.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                MaterialPicker.onSheetCancelled(MaterialPicker.this, dialogInterface);
            }
        });
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dims what lies behind by 40%.
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.4f);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // Full width, height wrapping the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static final void onCancelLabelClicked(MaterialPicker picker, View v) {
        picker.finishPick(null, null, false);
    }

    public static final void onSheetCancelled(MaterialPicker picker, DialogInterface dialogInterface) {
        picker.finishPick(null, null, false);
    }

    // One tappable row with a tinted icon and two lines of text; the text column gets weight 1 so
    // it takes the width left beside the icon.
    private final void addOptionRow(LinearLayout parent, final Dialog dialog, int accentColor, String title, String subtitle, int iconRes, final Function0<Unit> action) {
        LinearLayout row = new LinearLayout(this.activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        row.setBackground(new RippleDrawable(ColorStateList.valueOf(335565524), roundedBackground(-657413, 12), null));
        row.setFocusable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MaterialPicker.onOptionRowClicked(MaterialPicker.this, dialog, action, view);
            }
        });
        ImageView icon = new ImageView(this.activity);
        icon.setImageResource(iconRes);
        icon.setColorFilter(accentColor);
        // Hidden from accessibility services; the row's text names the option.
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28));
        iconParams.rightMargin = dpToPx(16);
        row.addView(icon, iconParams);
        LinearLayout textWrapper = new LinearLayout(this.activity);
        textWrapper.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = createLabel(title, 16.0f, Color.rgb(23, 29, 38));
        textWrapper.addView(titleView);
        TextView subtitleView = createLabel(subtitle, 12.0f, Color.rgb(125, 133, 145));
        subtitleView.setPadding(0, dpToPx(4), 0, 0);
        textWrapper.addView(subtitleView);
        row.addView(textWrapper, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(8);
        parent.addView(row, params);
    }

    // Only the first tap on a sheet that is still current acts: it clears the dialog field,
    // dismisses, then runs the action. An exception from the action, such as a missing activity or
    // the rethrown camera failure, ends the pick with picker_unavailable.
    public static final void onOptionRowClicked(MaterialPicker picker, Dialog dialog, Function0 action, View v) {
        if (picker.dialog == dialog) {
            picker.dialog = null;
            dialog.dismiss();
            try {
                action.invoke();
            } catch (Exception e) {
                picker.finishPick(null, "picker_unavailable", false);
            }
        }
    }

    private final TextView createLabel(String text, float sizeSp, int color) {
        TextView view = new TextView(this.activity);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    private final GradientDrawable roundedBackground(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(radiusDp));
        return drawable;
    }

    private final int dpToPx(int dp) {
        // Truncates toward zero; at density 2.75, 20dp gives 55 px and 4dp gives 11 px.
        return (int) (dp * this.activity.getResources().getDisplayMetrics().density);
    }

    // Creates an empty capture-*.jpg in the cache subdirectory, exposes it through the app's
    // FileProvider and asks the camera to write there. Failures are rethrown unchecked through
    // sneakyThrow so callers' catch blocks turn them into picker_unavailable; a file created
    // before the failure is removed later by finishPick.
    public void launchCamera() {
        try {
            File dir = new File(this.activity.getCacheDir(), "material-captures");
            dir.mkdirs();
            this.captureFile = File.createTempFile("capture-", ".jpg", dir);
            String authority = this.activity.getPackageName() + ".material-file-provider";
            Uri uri = FileProvider.getUriForFile(this.activity, authority, this.captureFile);
            this.captureUri = uri;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", uri);
            // Clip data lets the read and write flags on the intent apply to the output URI.
            intent.setClipData(ClipData.newRawUri("photo", uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PackageManager packageManager = this.activity.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo it : activities) {
                // Explicit grants to every package whose activity matches the intent with
                // MATCH_DEFAULT_ONLY; finishPick revokes them unless the capture is kept.
                this.activity.grantUriPermission(it.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            this.activity.startActivityForResult(intent, this.requestCode);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Tries pickers in order and stops at the first one that starts: on API 33 and later the
    // system photo picker, then ACTION_PICK over MediaStore images. If neither has a handler it
    // either falls back to the document picker or ends with album_unavailable.
    public void pickFromGallery(boolean fallbackToFiles) {
        List<Intent> intents = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent pickImagesIntent = new Intent("android.provider.action.PICK_IMAGES");
            pickImagesIntent.setType("image/*");
            intents.add(pickImagesIntent);
        }
        Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        intents.add(pickIntent);
        for (Intent candidate : intents) {
            try {
                this.activity.startActivityForResult(candidate, this.requestCode);
                return;
            } catch (ActivityNotFoundException e) {
                // try the next picker
            }
        }
        if (fallbackToFiles) {
            List<String> imageTypes = new ArrayList<>();
            for (String it : this.mimeFilter.getTypes()) {
                if (StringsKt.startsWith(it, "image/", false)) {
                    imageTypes.add(it);
                }
            }
            launchFilePicker(imageTypes);
            return;
        }
        finishPick(null, "album_unavailable", false);
    }

    // Refuses with busy while another pick is pending, and with unsupported_type, without storing
    // the result, when the new policy has no types. A null source shows the sheet; camera and
    // album are honoured only when the policy allows them; any other value, or a disallowed
    // source, ends the stored pick with unsupported_type.
    public void startPick(@NotNull List<String> allowedTypes, @NotNull MethodChannel.Result result, @Nullable String requestedSource) {
        if (this.pendingResult != null) {
            result.error("busy", null, null);
            return;
        }
        this.mimeFilter = new FileTypePolicy(allowedTypes);
        if (this.mimeFilter.getTypes().isEmpty()) {
            result.error("unsupported_type", null, null);
            return;
        }
        this.pendingResult = result;
        this.requestCode = nextRequestCode++;
        // When 60000 is handed out the counter becomes 60001 and is reset, so the next pick gets
        // 8231.
        if (nextRequestCode > 60000) {
            nextRequestCode = 8231;
        }
        try {
            if (requestedSource == null) {
                showPickerDialog();
            } else if (Intrinsics.areEqual(requestedSource, "camera") && this.mimeFilter.isJpegAllowed()) {
                launchCamera();
            } else if (Intrinsics.areEqual(requestedSource, "album") && this.mimeFilter.hasImages()) {
                pickFromGallery(false);
            } else {
                finishPick(null, "unsupported_type", false);
            }
        } catch (Exception e) {
            // A launch failure answers picker_unavailable and releases the pending result.
            finishPick(null, "picker_unavailable", false);
        }
    }

    // Ends the pending pick with no URI; the capture file and its grants are kept only if a camera
    // capture exists and no header check is running.
    public void cancelIfCaptured() {
        finishPick(null, null, this.captureUri != null && !this.headerCheckInProgress);
    }

    public void launchFilePicker(List<String> types) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        // Images only narrow the picker to "image/*"; any other type opens it to all files
        String pickerType = "image/*";
        for (String type : types) {
            if (!StringsKt.startsWith(type, "image/", false)) {
                pickerType = "*/*";
                break;
            }
        }
        intent.setType(pickerType);
        intent.putExtra("android.intent.extra.MIME_TYPES", types.toArray(new String[0]));
        this.activity.startActivityForResult(intent, this.requestCode);
    }

    // Single exit for every pick. Does nothing when no call is pending; otherwise clears state and
    // answers error(errorCode) when a code is given, else success.
    public void finishPick(@Nullable Uri internalUri, @Nullable String errorCode, boolean keepCapture) {
        MethodChannel.Result result = this.pendingResult;
        if (result != null) {
            // Cleared first so a second call, such as the cancel listener firing during dismiss,
            // finds nothing to answer.
            this.pendingResult = null;
            this.headerCheckInProgress = false;
            try {
                Dialog dialog = this.dialog;
                // A failure while dismissing is caught so the channel is still answered.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Throwable th) {
            }
            this.dialog = null;
            Uri capture = this.captureUri;
            if (capture != null) {
                // A kept capture keeps its granted permissions
                if (keepCapture) {
                    capture = null;
                }
                // Revokes read and write grants on the capture URI; a successful camera pick
                // loses them too, since only keepCapture preserves them.
                if (capture != null) {
                    try {
                        this.activity.revokeUriPermission(capture, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Throwable th) {
                    }
                }
            }
            // The capture file is deleted only when nothing was delivered; a delivered capture
            // stays on disk until the constructor sweep removes it after a day.
            if (internalUri == null && !keepCapture) {
                File file = this.captureFile;
                if (file != null) {
                    file.delete();
                }
            }
            this.captureFile = null;
            this.captureUri = null;
            if (errorCode != null) {
                result.error(errorCode, null, null);
                return;
            }
            // Success carries the URI string when one was delivered.
            result.success(internalUri == null ? CollectionsKt.emptyList() : CollectionsKt.listOf(internalUri.toString()));
        }
    }

    // Acts only on this pick's request code, with a call pending and no header check running. A
    // result other than RESULT_OK ends the pick without error.
    public void onActivityResult(int reqCode, int resultCode, @Nullable Intent data) {
        if (reqCode == this.requestCode && this.pendingResult != null && !this.headerCheckInProgress) {
            if (resultCode != Activity.RESULT_OK) {
                finishPick(null, null, false);
                return;
            }
            Uri sourceUri = this.captureUri;
            // The camera writes to captureUri and may return no data, so the intent data is read
            // only when no capture is set.
            if (sourceUri == null) {
                sourceUri = data != null ? data.getData() : null;
            }
            if (sourceUri == null || !Intrinsics.areEqual(sourceUri.getScheme(), "content")) {
                finishPick(null, "invalid_file", false);
                return;
            }
            // A picked file must not come from this app's own providers
            if (this.captureUri == null) {
                String authority = sourceUri.getAuthority();
                // Rejects authorities that start with the package name plus a dot, such as the
                // package's own .material-file-provider; a null authority becomes empty and
                // passes.
                if (StringsKt.startsWith(authority != null ? authority : "", this.activity.getPackageName() + ".", false)) {
                    finishPick(null, "invalid_file", false);
                    return;
                }
            }
            // Blocks further results until finishPick runs; result and policy are copied so the
            // worker checks against this pick's values even if the fields change.
            this.headerCheckInProgress = true;
            final MethodChannel.Result result = this.pendingResult;
            final FileTypePolicy validationPolicy = this.mimeFilter;
            final Uri inputUri = sourceUri;
            // The file header is read off the main thread
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    MaterialPicker.checkHeader(MaterialPicker.this, inputUri, validationPolicy, result);
                }
            }).start();
        }
    }

    // Reads at most the first eight bytes, looping because read may return fewer than asked and
    // stopping at end of stream. The bytes actually read are trimmed with copyOf for the policy: a
    // 5-byte file gives a 5-byte array, a null stream an empty one. A rejection gives
    // invalid_file; any exception while opening, reading or checking gives file_unreadable.
    public static final void checkHeader(final MaterialPicker picker, final Uri inputUri, FileTypePolicy validationPolicy, final MethodChannel.Result result) {
        String validationError = null;
        try {
            byte[] bytes = new byte[8];
            InputStream stream = picker.activity.getContentResolver().openInputStream(inputUri);
            int total = 0;
            if (stream != null) {
                try {
                    while (total < bytes.length) {
                        int read = stream.read(bytes, total, bytes.length - total);
                        if (read <= 0) {
                            break;
                        }
                        total += read;
                    }
                } catch (Throwable th) {
                    // Closes the stream on both the failing and the normal path.
                    CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                CloseableKt.closeFinally(stream, null);
            }
            if (!validationPolicy.isAllowedBytes(Arrays.copyOf(bytes, total))) {
                validationError = "invalid_file";
            }
        } catch (Exception e) {
            validationError = "file_unreadable";
        }
        final String finalError = validationError;
        picker.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                MaterialPicker.onHeaderChecked(picker, result, finalError, inputUri);
            }
        });
    }

    // Runs on the UI thread and finishes only if the same call is still pending, so a check that
    // completes after a cancel or a new pick is dropped. The URI is delivered only when there was
    // no error.
    public static final void onHeaderChecked(final MaterialPicker picker, final MethodChannel.Result result, final String error, final Uri inputUri) {
        if (picker.pendingResult == result) {
            picker.finishPick(error == null ? inputUri : null, error, false);
        }
    }

    // Lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
