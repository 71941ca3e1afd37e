/*
 * Turns the user's choice of media source (photo camera, gallery, video recording or picking,
 * audio, handwriting, drawing board) into a new content item and opens CreateAgcActivity with it.
 * The two public menus, showMediaTypeMenu and showSelectMediaDialog, dispatch to the private open*
 * methods. Photos go straight to SAgcContent.createPhotoAgc, or first through
 * SmartCropImageActivity when a picture frame is configured and enabled. Videos first pass a
 * server check and then an upload before the launch. Routes write mode and content type into the
 * caller's shared parameter object, and most tell a FinishCallback whether a usable result came
 * back; the lazily built uploader is the only state kept between calls.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import app.common.PermissionHelper;
import app.common.ToastUtils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.agc.eCoursewareContentType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.CameraActivity;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.customView.MedialSelector.SmartCropImageActivity;
import com.quanevan.tyty.inst.ui.brushes.DrawingBoardActivity;

import helper.SongNameDialogHelper;

import drawing.DrawingResult;

import callback.FinishCallback;
import callback.ResultCallback;
import callback.ResultCodeCallback;

import java.util.ArrayList;
import java.util.List;

import tracking.ClickTracker;

import material.MaterialLibrary;

import resources.ResourceUtil;

import config.AppConfig;

public class CreateFromFileDialog {

    /**
     * Built on the first video upload and then reused by every later captured or picked video
     * upload from this instance.
     */
    private SongNameDialogHelper agcUploader;

    /**
     * Builds a grouped menu of video, audio and drawing sources. Camera and recording items start
     * only after the runtime permission is granted. If permission is denied the menu stays open
     * for another choice, while the other items dismiss it right after starting their flow.
     */
    public void showMediaTypeMenu(final BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, String subject) {
        final CreateTypeDialog typeDialog = new CreateTypeDialog(activity);

        typeDialog.addGroup(R.string.description_spms).addItem(R.string.description_p_she, R.drawable.kjlx_ps, v -> {
            ClickTracker.onClick(v);
            // The dismiss call sits inside the grant branch, so a refused permission leaves the
            // menu visible.
            PermissionHelper.instance.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, allow -> {
                if (allow) {
                    startVideoCamera(this, activity, parameter, new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                        }
                    });
                    typeDialog.dismiss();
                }
            });
        }).addItem(R.string.description_s_pin, R.drawable.kjlx_sp, view -> {
            ClickTracker.onClick(view);
            startVideoPicker(this, activity, parameter, new FinishCallback() {
                @Override
                public void onFinish(boolean success) {
                }
            });
            typeDialog.dismiss();
        });

        MaterialLibrary myMaterialLibrary = AppContext.settings.myMaterialLibrary;
        // A null library counts as allowing audio, so the audio group appears unless a library is
        // configured and disables it.
        if (myMaterialLibrary == null || myMaterialLibrary.isAudioEnabled()) {
            typeDialog.addGroup(R.string.description_ypms).addItem(R.string.description_l_yin, R.drawable.kjlx_ly, v -> {
                ClickTracker.onClick(v);
                PermissionHelper.instance.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, allow -> {
                    if (allow) {
                        // Audio items pass no content and only set mSelectMediaMode, so
                        // CreateAgcActivity decides whether to record or to pick a local file.
                        parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.audio;
                        CreateAgcActivity.launch(activity, null, parameter, null);
                        typeDialog.dismiss();
                    }
                });
            }).addItem(R.string.description_yin_pin, R.drawable.kjlx_yp, view -> {
                ClickTracker.onClick(view);
                parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.local_audio;
                CreateAgcActivity.launch(activity, null, parameter, null);
                typeDialog.dismiss();
            });
        }

        typeDialog.addGroup(R.string.description_hbms).addItem(R.string.description_t_pian, R.drawable.kjlx_tp, v -> {
            ClickTracker.onClick(v);
            startPhotoGallery(this, activity, parameter, new FinishCallback() {
                @Override
                public void onFinish(boolean success) {
                }
            });
            typeDialog.dismiss();
        }).addItem(R.string.description_p_zhao, R.drawable.kjlx_ps, view -> {
            ClickTracker.onClick(view);
            PermissionHelper.instance.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, allow -> {
                if (allow) {
                    startPhotoCamera(this, activity, parameter, new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                        }
                    });
                    typeDialog.dismiss();
                }
            });
        }).addItem(R.string.description_h_ban, R.drawable.kjlx_hb, view -> {
            ClickTracker.onClick(view);
            startDrawingBoard(this, activity, parameter, new FinishCallback() {
                @Override
                public void onFinish(boolean success) {
                }
            });
            typeDialog.dismiss();
        });

        typeDialog.show();

        typeDialog.setSubject(subject);
    }


    /**
     * Maps the integer item codes from SelectMediaDialog to flows: 0 and 1 are photos typed as
     * audioPPT, 5 and 6 video, 4 and 10 audio, 7 handwriting, and 2 drawing. Any other code is
     * ignored. The audio and handwriting codes launch CreateAgcActivity without dismissing the
     * dialog.
     */
    public void showSelectMediaDialog(BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, String subject) {

        final SelectMediaDialog selectMediaDialog = new SelectMediaDialog(activity, SelectMediaDialog.defaultOptions());
        selectMediaDialog.setTitles(subject, ResourceUtil.getString(R.string.description_hbms), ResourceUtil.getString(R.string.description_ypms), ResourceUtil.getString(R.string.description_spms));
        selectMediaDialog.setOnItemSelectedListener(eClickResult -> {
            switch (eClickResult) {
                case 0://图片：从相册选择
                    parameter.coursewareContentType = eCoursewareContentType.audioPPT;
                    openPhotoGallery(activity, parameter, success -> {
                    });
                    selectMediaDialog.dismiss();
                    break;
                case 1://图片：拍照
                    parameter.coursewareContentType = eCoursewareContentType.audioPPT;
                    openPhotoCamera(activity, parameter, success -> {
                    });
                    selectMediaDialog.dismiss();
                    break;
                case 5://视频：拍视频
                    // Only the video-recording code asks for camera permission. The dialog is
                    // dismissed right away whatever the answer, and the content type is set only
                    // once permission is granted.
                    PermissionHelper.instance.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, allow -> {
                        if (allow) {
                            parameter.coursewareContentType = eCoursewareContentType.video;
                            checkNetworkThenOpenVideoCamera(activity, parameter, success -> {
                            });
                        }
                    });
                    selectMediaDialog.dismiss();
                    break;
                case 6://视频：从相册选择
                    parameter.coursewareContentType = eCoursewareContentType.video;
                    checkNetworkThenOpenVideoPicker(activity, parameter, success -> {
                    });

                    selectMediaDialog.dismiss();
                    break;
                case 4://音频：录音
                    parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.audio;
                    parameter.coursewareContentType = eCoursewareContentType.audio;
                    CreateAgcActivity.launch(activity, null, parameter, null);
                    break;
                case 10://音频：选择本地音频

                    parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.local_audio;
                    parameter.coursewareContentType = eCoursewareContentType.audio;
                    CreateAgcActivity.launch(activity, null, parameter, null);
                    break;
                case 7://手写
                    parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.write;
                    CreateAgcActivity.launch(activity, null, parameter, null);
                    break;
                case 2://涂鸦
                    openDrawingBoard(activity, parameter, success -> {
                    });
                    selectMediaDialog.dismiss();
                    break;
                default:
                    break;
            }
        });

        selectMediaDialog.show();
    }

    /**
     * Records with tip text only after checkNetwork reports success; the callback receives the
     * recorded path. When the check fails, callback is never called.
     */
    public void openRecorder(BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, ResultCallback<String> callback, String subject, String message) {
        checkNetwork(activity, success -> {
            if (success) {
                CameraActivity.startRecordWithTips(activity, CameraActivity.getMinDuration(), CameraActivity.getMaxDuration(), subject, message, new ResultCallback<String>() {
                    @Override
                    public void onResult(String audioPath) {
                        callback.onResult(audioPath);
                    }
                });
            }
        });
    }

    /**
     * Without a configured and enabled picture frame, any number of images is picked and launched
     * at once. With a frame, a single image is picked and must pass through cropping first.
     */
    private void openPhotoGallery(BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        if (!AppContext.settings.hasPictureFrame() || !AppContext.frameSetting.isEnabled()) {
            MediaPicker.create().setMediaTypes(MediaPicker.imageTypes())
                    .setMaxCount(Integer.MAX_VALUE)
                    .pickImages(activity, list -> {
                        // Here success is true when the picker returned null or an empty list, and
                        // the callback gets its negation. For example, an empty pick reports false
                        // and returns before any launch.
                        final boolean success = list == null || list.size() == 0;

                        if (callback != null) {
                            callback.onFinish(!success);
                        }

                        if (success) {
                            return;
                        }

                        // Photo mode and audioPPT are forced only when the caller already chose a
                        // content type, so a parameter whose type is null keeps it null.
                        if (parameter.coursewareContentType != null) {
                            parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.photo;
                            parameter.coursewareContentType = eCoursewareContentType.audioPPT;
                        }


                        SAgcContent agcContent = new SAgcContent().createPhotoAgc(list);
                        CreateAgcActivity.launch(activity, agcContent, parameter, null);
                    });
        } else {
            MediaPicker.create().setSingle(true)
                    .pickImage(activity, selectImage -> {
                        cropPickedPhoto(activity, callback, parameter, selectImage);
                    });
        }
    }

    private void openPhotoCamera(BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        // On devices flagged as camera-unsupported, only a toast is shown; the callback is not
        // called.
        if (AppContext.isCameraUnsupported()) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_your_device_not_support_this_function));
            return;

        }
        if (!AppContext.settings.hasPictureFrame() || !AppContext.frameSetting.isEnabled()) {
            MediaPicker.create().takePhoto(activity, new ResultCallback<String>() {
                @Override
                public void onResult(String photoPath) {

                    // An empty photo path means the capture produced nothing; the callback then
                    // gets false and no content is launched.
                    boolean success = TextUtils.isEmpty(photoPath);

                    if (callback != null) {
                        callback.onFinish(!success);
                    }

                    if (success) {
                        return;
                    }
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(photoPath);

                    // Unlike the gallery path, the content type itself is left unchanged; only
                    // capture_photo mode is set, and only when a type exists.
                    if (parameter.coursewareContentType != null) {
                        parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.capture_photo;
                    }

                    SAgcContent agcContent = new SAgcContent().createPhotoAgc(arrayList);
                    CreateAgcActivity.launch(activity, agcContent, parameter, null);
                }
            });
        } else {
            MediaPicker.create().takePhoto(activity, image -> {
                cropCapturedPhoto(activity, callback, parameter, image);
            });
        }
    }

    /**
     * allow carries the server-check result; when it is false nothing starts and callback is never
     * called. Recording is bounded by the CameraActivity minimum and maximum durations.
     */
    private void openVideoCamera(BaseActivity activity, FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, boolean allow) {
        if (allow) {

            CameraActivity.startRecord(activity, CameraActivity.getMinDuration(), CameraActivity.getMaxDuration(), path -> {
                uploadCapturedVideo(callback, parameter, activity, path);
            });
        }
    }

    private void openVideoPicker(BaseActivity activity, FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, boolean allow) {
        if (allow) {
            // Picked videos are capped at the same maximum duration used for recording, and every
            // picked path goes through the upload before launch.
            MediaPicker.create().setMaxDuration(CameraActivity.getMaxDuration()).pickVideo(activity, path -> uploadPickedVideo(callback, parameter, activity, path));
        }
    }

    private void openDrawingBoard(BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        // The board starts from an empty DrawingResult, with both fields null, rather than from an
        // earlier drawing.
        DrawingResult param = new DrawingResult(null, null);

        DrawingBoardActivity.startForResult(activity, param, new ResultCodeCallback<DrawingResult>() {
            @Override
            public void onResult(int resultCode, DrawingResult result) {

                // A cancelled board or a null result ends quietly, without calling the callback.
                if (resultCode == Activity.RESULT_OK && result != null) {
                    boolean success = TextUtils.isEmpty(result.imagePath);

                    if (callback != null) {
                        callback.onFinish(!success);
                    }

                    if (success) {
                        return;
                    }

                    List<String> picList = new ArrayList<>();
                    picList.add(result.imagePath);

                    // The content keeps the background, the stroke data and the exported image
                    // path together.
                    SAgcContent agcContent = new SAgcContent().createDrawAgc(result.background, result.drawing, result.imagePath);
                    CreateAgcActivity.launch(activity, agcContent, parameter, null);
                }
            }
        });
    }

    /**
     * Video flows call the server check first and pass its boolean on as the allow flag of the
     * open step.
     */
    private void checkNetworkThenOpenVideoCamera(BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        checkNetwork(activity, success -> {
            openVideoCamera(activity, callback, parameter, success);
        });
    }

    private void checkNetworkThenOpenVideoPicker(BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        checkNetwork(activity, success -> {
            openVideoPicker(activity, callback, parameter, success);
        });
    }

    /**
     * 向服务端校验，结果回调给 callback；code 为 -2 时提示服务端返回的消息
     */
    private void checkNetwork(BaseActivity activity, FinishCallback callback) {
        // The callback gets true only when a response arrived and its code is not -2. For example,
        // code 0 gives true, and code -2 gives false plus a toast with the server's message. A
        // null response gives false with no toast.
        ServiceHub.service.check(new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response, Exception e) {
                if (callback != null) {
                    callback.onFinish(response != null && response.code != -2);
                }

                if (response != null && response.code == -2) {
                    ToastUtils.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The crop screen reports back through the activity's result helper, and finishPhotoCrop then
     * handles the crop.
     */
    private static void cropPickedPhoto(BaseActivity activity, FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, String selectImage) {
        SmartCropImageActivity.launcher.start(activity.getResultHelper(), selectImage, (activityResult, cropImage) -> {
            finishPhotoCrop(callback, parameter, activity, activityResult, cropImage);
        });
    }

    private static void finishPhotoCrop(FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, BaseActivity activity, int resultCode, String photoPath) {
        // An empty crop result returns before the callback, so the caller gets no notification for
        // a cancelled crop.
        if (AppConfig.isEmpty(photoPath)) {
            return;
        }

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(photoPath);

        // The list always holds the one path added just above, so success is false here and the
        // callback receives true.
        boolean success = arrayList.size() == 0;

        if (callback != null) {
            callback.onFinish(!success);
        }

        if (success) {
            return;
        }
        // As on the uncropped gallery path, photo mode and audioPPT are set only when a content
        // type is already present.
        if (parameter.coursewareContentType != null) {
            parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.photo;
            parameter.coursewareContentType = eCoursewareContentType.audioPPT;
        }


        SAgcContent agcContent = new SAgcContent().createPhotoAgc(arrayList);
        CreateAgcActivity.launch(activity, agcContent, parameter, null);
    }

    private static void cropCapturedPhoto(BaseActivity activity, FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, String selectImage) {

        SmartCropImageActivity.launcher.start(activity.getResultHelper(), selectImage, (activityResult, cropImage) -> {
            finishCapturedPhoto(callback, parameter, activity, activityResult, cropImage);
        });

    }

    /**
     * Unlike finishPhotoCrop, an empty path still reaches the callback, as false. resultCode is
     * not read.
     */
    private static void finishCapturedPhoto(FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, BaseActivity activity, int resultCode,
                                            String photoPath) {
        boolean success = TextUtils.isEmpty(photoPath);

        if (callback != null) {
            callback.onFinish(!success);
        }

        if (success) {
            return;
        }
        List<String> arrayList = new ArrayList<>();
        arrayList.add(photoPath);

        if (parameter.coursewareContentType != null) {
            parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.capture_photo;
        }


        SAgcContent agcContent = new SAgcContent().createPhotoAgc(arrayList);
        CreateAgcActivity.launch(activity, agcContent, parameter, null);

    }

    /**
     * After an upload succeeds, the video content is built from both the local path and the
     * uploaded URL and launched in capture_video mode. After a failure, only the callback hears of
     * it.
     */
    private static void finishVideoCapture(FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, BaseActivity activity, String videoPath, Boolean success, String uploadedUrl) {
        if (callback != null) {
            callback.onFinish(success);
        }

        if (success) {
            if (parameter.coursewareContentType != null) {
                parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.capture_video;
            }

            SAgcContent video = SAgcContent.createVideoAgc(videoPath, uploadedUrl);
            CreateAgcActivity.launch(activity, video, parameter, null);
        }
    }

    /**
     * Static package-level entry points that forward to an instance's private flows; the menu
     * lambdas in showMediaTypeMenu call these, passing this.
     */
    static void startPhotoCamera(CreateFromFileDialog dialog, BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        dialog.openPhotoCamera(activity, parameter, callback);
    }

    static void startVideoCamera(CreateFromFileDialog dialog, BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        dialog.checkNetworkThenOpenVideoCamera(activity, parameter, callback);
    }

    static void startPhotoGallery(CreateFromFileDialog dialog, BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        dialog.openPhotoGallery(activity, parameter, callback);
    }

    static void startDrawingBoard(CreateFromFileDialog dialog, BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        dialog.openDrawingBoard(activity, parameter, callback);
    }

    static void startVideoPicker(CreateFromFileDialog dialog, BaseActivity activity, CreateAgcActivity.CreateNewAgcParmeter parameter, FinishCallback callback) {
        dialog.checkNetworkThenOpenVideoPicker(activity, parameter, callback);
    }

    /**
     * The upload is asynchronous, and CreateAgcActivity is launched only from its completion
     * callback.
     */
    private void uploadCapturedVideo(FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, BaseActivity activity, String path) {
        if (agcUploader == null) {
            agcUploader = new SongNameDialogHelper();
        }

        agcUploader.upload(path, (success, uploadedUrl) -> {
            finishVideoCapture(callback, parameter, activity, path, success, uploadedUrl);
        });
    }

    /**
     * Same handling as finishVideoCapture, but for picked files, so the mode set is video instead
     * of capture_video.
     */
    private static void finishVideoPick(FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, BaseActivity activity, String path, Boolean success, String uploadedUrl) {
        if (callback != null) {
            callback.onFinish(success);
        }

        if (success) {
            if (parameter.coursewareContentType != null) {
                parameter.mSelectMediaMode = SelectMediaDialog.eSelectMediaMode.video;
            }

            SAgcContent video = SAgcContent.createVideoAgc(path, uploadedUrl);
            CreateAgcActivity.launch(activity, video, parameter, null);
        }
    }

    private void uploadPickedVideo(FinishCallback callback, CreateAgcActivity.CreateNewAgcParmeter parameter, BaseActivity activity, String path) {
        if (agcUploader == null) {
            agcUploader = new SongNameDialogHelper();
        }

        agcUploader.upload(path, (success, uploadedUrl) -> {
            finishVideoPick(callback, parameter, activity, path, success, uploadedUrl);
        });
    }
}
