/*
 * Android screen that shows, edits, creates or deletes one car record: plate number, device
 * serial, brand, series, year, type, fuel, a car photo and a certificate image. onCreate reads the
 * launch extras to pick the mode, and init fills the views from a CarCacheData that every handler
 * reads and writes. Brand and fuel picks go through PTCarInfo callbacks into that record. Images
 * go from camera or gallery to the crop activity and are then recompressed into app cache files.
 * Save runs doCheckData, builds a CarSaveReqBean with createBean, and either returns it to the
 * caller or runs CarSaveProcess, whose SaveCarEvent updates UserCacheData; delete runs
 * CarDeleteProcess the same way.
 */
package com.brinevan.ptbox.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.client.android.zxingutils.CaptureActivity;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.beans.requestBeans.CarDelReqBean;
import com.brinevan.ptbox.beans.requestBeans.CarSaveReqBean;
import com.brinevan.ptbox.beans.responseBeans.CarSaveResBean;
import com.brinevan.ptbox.common.utils.BitmapUtil;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.common.utils.DeviceNumberUtil;
import com.brinevan.ptbox.dao.CarBrandDao;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.CarDeleteEvent;
import com.brinevan.ptbox.events.SaveCarEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.pojo.CarBrand;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.pojo.UserCacheData;
import com.brinevan.ptbox.process.CarDeleteProcess;
import com.brinevan.ptbox.process.CarSaveProcess;
import com.brinevan.ptbox.views.base.BaseActivity;
import com.brinevan.ptbox.views.widget.PTButtonList;
import com.brinevan.ptbox.views.widget.PTCarBrandGrid;
import com.brinevan.ptbox.views.widget.PTCarInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_info)
public class CarInfoActivity extends BaseActivity {

    /**
     * Request code for the barcode scanner. All request codes here (10–13 for camera and gallery,
     * 20 for scanning, 50–51 for cropping) differ, so onActivityResult can route a result by
     * requestCode alone.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 20;

    private static final int REQUEST_CODE_GET_PHOTO_FROM_CAMERA_CAR_PHOTO = 10;
    private static final int REQUEST_CODE_GET_PHOTO_FROM_GALLERY_CAR_PHOTO = 11;
    private static final int REQUEST_CODE_GET_PHOTO_FROM_CAMERA_CERTIFICATE = 12;
    private static final int REQUEST_CODE_GET_PHOTO_FROM_GALLERY_CERTIFICATE = 13;

    /**
     * Crop results use their own codes, so a cropped image is told apart from the camera or
     * gallery step that came before it.
     */
    private static final int CROP_IMAGE_FOR_PHOTO = 50;
    private static final int CROP_IMAGE_FOR_CERTIFICATE = 51;

    /**
     * Keys that name the cache files through getImagePath, for example "_cache_photo" becomes
     * "<app cache>/_cache_photo.jpg". The camera, crop and compress steps all write the same file
     * for one key, so each new pick overwrites the last one.
     */
    private static final String _cache_photo = "_cache_photo";
    private static final String _cache_certificate = "_cache_certificate";

    private static final int DATA_CHANGE_CODE = 100;

    /**
     * Root of the injected layout; getView searches only below it, and it takes focus to pull
     * focus off the text fields.
     */
    @ViewInject(R.id.root) private View root;

    // 是否正在编辑状态
    private boolean isEditMode;
    /**
     * Meaningful only in create mode: true sends the new car to the server from this screen; false
     * hands the request bean back to the caller in the result intent.
     */
    private boolean doCreateMethod;
    /**
     * Set when the record is new or not yet saved. It picks the title and the cancel prompt, and
     * makes doCheckData require both freshly cropped images.
     */
    private boolean isCreateMode;
    /**
     * The record shown and edited here; selection callbacks, image handling, validation and the
     * save and delete events all read or write it.
     */
    private CarCacheData carCacheData;
    /**
     * Controls only the visibility of the delete section, which is shown in edit mode alone.
     */
    private boolean isDeleteMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs inside checkAndRun; init is called only from this Runnable, after the
        // mode flags are set.
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = getIntent().getExtras();
                // A missing extras bundle is treated like an empty one, which leads to the
                // new-record branch below.
                if (bundle == null) {
                    bundle = new Bundle();
                }

                isDeleteMode = bundle.getBoolean("isDeleteMode", false);
                CarSaveReqBean carInfoBean = null;
                // The request bean is checked only for presence; its contents are never read here.
                if (bundle.getSerializable(CarSaveReqBean.class.getSimpleName()) != null) {
                    carInfoBean = (CarSaveReqBean) bundle.getSerializable(CarSaveReqBean.class.getSimpleName());
                }
                // Three cases. With no CarCacheData, a new empty record opens editable in create
                // mode. With CarCacheData plus a CarSaveReqBean, a record not yet saved reopens
                // editable in create mode. With CarCacheData alone, an existing record opens
                // read-only.
                if (bundle.getSerializable(CarCacheData.class.getSimpleName()) != null) {
                    carCacheData = (CarCacheData) bundle.getSerializable(CarCacheData.class.getSimpleName());
                    if (carInfoBean != null) {
                        isEditMode = true;
                        isCreateMode = true;
                    } else {
                        isEditMode = false;
                        isCreateMode = false;
                    }
                }
                else {
                    carCacheData = new CarCacheData();
                    isEditMode = true;
                    isCreateMode = true;
                    // doCreateMethod is read only in the new-record branch; in the other cases it
                    // stays false.
                    doCreateMethod = bundle.getBoolean("doCreateMethod", false);
                }

                init();
            }
        });
    }

    /**
     * Runs once after the mode is known: sets the title, registers the PTCarInfo callbacks,
     * applies the edit mode, then fills the fields and image views from carCacheData.
     */
    private void init() {
        if (isCreateMode) {
            setActionBarTitle(R.string.car_info_title_create);
        }
        else {
            setActionBarTitle(R.string.car_info_title);
        }

        PTCarInfo.init(root, new PTCarInfo.OnCarBrandListener() {
            @Override
            public void onSelected(CarBrand bean) {
                // A pick without CAR_ID keeps the type id already stored, while the other fields
                // are overwritten even when null.
                if (bean.CAR_ID != null) {
                    carCacheData.carTypeId = bean.CAR_ID;
                }
                carCacheData.carBrand = bean.CAR_BRAND;
                carCacheData.carSeries = bean.CAR_SERIES;
                carCacheData.carType = bean.CAR_TYPE;
                carCacheData.carYear = bean.CAR_YEAR;
                carCacheData.carOilPer100Mile = bean.CAR_COMPREHENSIVE_CONDITION;
                carCacheData.carOilVolume = bean.CAR_OIL_VOLUME;
                carCacheData.carGas = bean.CAR_GAS;
                // Missing fuel falls back to the common_car_gas string, so a stored record always
                // has a fuel value after a selection.
                if (carCacheData.carGas == null) {
                    carCacheData.carGas = getString(R.string.common_car_gas);
                }

                Log.w(CarInfoActivity.class.getSimpleName(), new Gson().toJson(carCacheData));
            }

            @Override
            public void onShowDialog(View view) {
                // Focus moves to root and the keyboard is closed for both text fields before the
                // bottom dialog opens, so the dialog is not covered by the soft keyboard.
                root.requestFocus();
                hideKeybroad(R.id.et_device_number);
                hideKeybroad(R.id.et_car_number);
                showAlertDialogBottom(view);
            }

            private final void hideKeybroad(int etId) {
                EditText editText = getView(etId, EditText.class);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

            @Override
            public void onShowAlert(String message) {
                showAlertDialog(AlertDialogType.Warning, message);
            }

            @Override
            public void onDismissDialog() {
                dismissAlertDialog();
            }
        });

        updateEditMode();

        // checkAndFill makes the field focusable when a value exists; the lines after it undo
        // that, so the order matters. The device field is never typed into, and a click opens the
        // scan or manual-entry chooser.
        checkAndFill(R.id.et_device_number, carCacheData.deviceNumber);
        EditText et = getView(R.id.et_device_number, EditText.class);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.setClickable(true);
        et.setEnabled(true);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks in view mode are ignored; doClickScanDevice checks isEditMode as well.
                if (isEditMode) {
                    root.requestFocus();
                    doClickScanDevice(v);
                }
            }
        });

        checkAndFill(R.id.et_car_number, carCacheData.carNumber);
        EditText et_car_number = getView(R.id.et_car_number, EditText.class);
        // The input background on the plate field's parent shows only while it has focus in edit
        // mode; in every other case it is cleared.
        et_car_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewGroup vg = (ViewGroup) v.getParent();
                if (isEditMode && hasFocus) {
                    vg.setBackgroundResource(R.drawable.text_input_background);
                }
                else {
                    vg.setBackgroundDrawable(null);
                }

            }
        });

        PTCarInfo.setDefault(carCacheData);

        // Runs after PTCarInfo.setDefault, so a record without fuel type is left with an empty
        // fuel field.
        if (carCacheData.carGas == null) {
            EditText editText = getView(R.id.et_car_oil_type, EditText.class);
            editText.setText(null);
        }

        // The stored path, which the save response sets, is bound before the local cropped file
        // from _carPhotoPath; the same order applies to the certificate below.
        if (carCacheData.carPhotoPath != null) {
            BitmapUtil.bind(getView(R.id.iv_car_photo, ImageView.class), carCacheData.carPhotoPath);
        }
        else if (carCacheData._carPhotoPath != null) {
            BitmapUtil.bind(getView(R.id.iv_car_photo, ImageView.class), carCacheData._carPhotoPath);
        }

        if (carCacheData.carCertificatePath != null) {
            BitmapUtil.bind(getView(R.id.iv_car_certificate, ImageView.class), carCacheData.carCertificatePath);
        }
        else if (carCacheData._carCertificatePath != null) {
            BitmapUtil.bind(getView(R.id.iv_car_certificate, ImageView.class), carCacheData._carCertificatePath);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode the back key opens the discard confirmation from exit instead of closing
        // the screen; in view mode the default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isEditMode) {
            exit();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles the save reply. A new record takes the id returned by the server, and image paths
     * are replaced only when the response carries them. The record is then merged into
     * UserCacheData and stored.
     */
    public void onEventMainThread(SaveCarEvent event) {
        if (checkEvent(event)) {
            CarSaveResBean bean = (CarSaveResBean) event.getData();
            if (carCacheData.id == null) {
                carCacheData.id = bean.id;
            }
            if (!TextUtils.isEmpty(bean.vimg)) {
                carCacheData.carPhotoPath = bean.vimg;
            }
            if (!TextUtils.isEmpty(bean.dimg)) {
                carCacheData.carCertificatePath = bean.dimg;
            }
            UserCacheData cacheData = UserCacheData.load();
            cacheData.updateCarData(carCacheData).save();

            // A direct create finishes with a toast. Saving an existing record stays open, goes
            // back to view mode and sets RESULT_OK now, so the caller sees the change even if the
            // user leaves later.
            if (doCreateMethod) {
                setResult(RESULT_OK, new Intent());
                Toast.makeText(CarInfoActivity.this, R.string.network_update_load_succeed, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
            else {
                isEditMode = false;
                invalidateOptionsMenu();
                setResult(RESULT_OK, new Intent());
                showAlertDialog(AlertDialogType.Success, R.string.network_update_load_succeed);
            }

        }
    }

    /**
     * After a confirmed delete the record is removed from the local user cache and the screen
     * closes with RESULT_OK.
     */
    public void onEventMainThread(CarDeleteEvent event) {
        if (checkEvent(event)) {
            Toast.makeText(CarInfoActivity.this, R.string.car_info_delete_succeed, Toast.LENGTH_SHORT)
                .show();
            UserCacheData cacheData = UserCacheData.load();
            cacheData.deleteCar(carCacheData).save();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                getMenuInflater().inflate(R.menu.page_car_info_menu, menu);
                // Save starts hidden; onPrepareOptionsMenu then sets edit and save visibility from
                // isEditMode whenever the menu is prepared.
                menu.findItem(R.id.menu_save).setVisible(false);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // One-element array because the anonymous Runnable cannot assign a local variable; if it
        // was not set when checkAndRun returns, the item goes to the superclass.
        final boolean[] handled = { false };
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                if (item.getItemId() == R.id.menu_edit) {
                    isEditMode = true;
                    invalidateOptionsMenu();
                    handled[0] = true;
                }
                else if (item.getItemId() == R.id.menu_save) {
                    // Focus is cleared and the keyboard closed before validation, so pending text
                    // is in place when the fields are read.
                    clearFocus();
                    CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
                    if (doCheckData()) {
                        // Three save paths. Create with doCreateMethod sends to the server. Create
                        // without it returns the bean and the record to the caller and finishes
                        // without any network call. An existing record is sent with vid set to its
                        // id.
                        if (isCreateMode) {
                            if (doCreateMethod) {
                                showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
                                CarSaveReqBean bean = createBean();
                                execProcess(CarSaveProcess.class, bean);
                            }
                            else {
                                Intent data = new Intent();
                                data.putExtra(CarSaveReqBean.class.getSimpleName(), createBean());
                                data.putExtra(CarCacheData.class.getSimpleName(), carCacheData);
                                setResult(RESULT_OK, data);
                                finish();
                            }

                        }
                        else {
                            showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
                            CarSaveReqBean bean = createBean();
                            bean.vid = carCacheData.id;
                            execProcess(CarSaveProcess.class, bean);
                        }
                    }
                    // Marked handled even when validation fails, so a rejected save does not fall
                    // through to the superclass.
                    handled[0] = true;
                }
                else if (isEditMode) {
                    exit();
                    handled[0] = true;
                }
            }
        });
        if (!handled[0]) {
            return super.onOptionsItemSelected(item);
        }
        else {
            return true;
        }
    }

    /**
     * Builds an OK/Cancel warning; the LinkedHashMap keeps the button order as inserted. OK closes
     * the screen and drops unsaved edits; Cancel only closes the dialog.
     */
    private final void exit() {
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                Map<String, View.OnClickListener> mapListener = new LinkedHashMap<String, View.OnClickListener>();
                mapListener.put(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        finish();
                    }
                });
                mapListener.put(getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
                if (isCreateMode) {
                    showAlertDialog(AlertDialogType.Warning, R.string.car_info_cancel_create,
                        mapListener);
                }
                else {
                    showAlertDialog(AlertDialogType.Warning, R.string.car_info_cancel,
                        mapListener);
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, which the edit and save paths call, so switching
        // modes here also refreshes the field states through updateEditMode.
        if (isEditMode) {
            menu.findItem(R.id.menu_edit).setVisible(false);
            menu.findItem(R.id.menu_save).setVisible(true);
        }
        else {
            menu.findItem(R.id.menu_edit).setVisible(true);
            menu.findItem(R.id.menu_save).setVisible(false);
        }
        updateEditMode();
        return true;
    }

    /**
     * Builds the save request from carCacheData, so it depends on doCheckData having copied the
     * plate and device text into the record first. The login id is set only when a user is logged
     * in.
     */
    private final CarSaveReqBean createBean() {
        LoginInfoDao dao = new LoginInfoDao();
        LoginInfo user = dao.getCurrentLoginInfo();

        CarSaveReqBean bean = new CarSaveReqBean();
        if (user != null) {
            bean.id = user.id;
        }
        bean.no = carCacheData.carNumber;
        bean.sn = carCacheData.deviceNumber;
        bean.type = carCacheData.carTypeId;
        bean.year = carCacheData.carYear;
        bean.otype = carCacheData.carGas;

        // Only newly cropped local files are attached; an image known only by its server path is
        // not sent again.
        if (carCacheData._carPhotoPath != null) {
            bean.VehicleImage = new File(carCacheData._carPhotoPath);
        }
        if (carCacheData._carCertificatePath != null) {
            bean.RunCredImage = new File(carCacheData._carCertificatePath);
        }

        return bean;
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing its alert. Create mode first
     * needs both cropped images. Then come the plate format, a non-empty and valid device number,
     * and non-empty brand, series, year and fuel fields.
     */
    private boolean doCheckData() {
        if (isCreateMode && carCacheData._carPhotoPath == null) {
            showAlertDialog(AlertDialogType.Warning, getString(R.string.car_photo_alert));
            return false;
        }
        else if (isCreateMode && carCacheData._carCertificatePath == null) {
            showAlertDialog(AlertDialogType.Warning, getString(R.string.car_certificate_alert));
            return false;
        }
        else {
            EditText et = getView(R.id.et_car_number, EditText.class);
            String carNo = et.getText().toString();
            if (!CommonUtil.isCarNumber(carNo)) {
                showAlertDialog(AlertDialogType.Warning, R.string.car_info_car_number_alert);
                return false;
            }
        }
        // 判断车牌后才能判断序列号
        if (!checkAndAlert(R.id.et_device_number, R.string.car_info_device_number_alert))
            return false;
        else {
            String deviceNumber = getView(R.id.et_device_number, EditText.class).getText().toString();
            if (!DeviceNumberUtil.isDeviceNumber(deviceNumber)) {
                showAlertDialog(AlertDialogType.Warning, R.string.car_info_device_number_alert);
                return false;
            }
        }

        if (!checkAndAlert(R.id.et_car_brand, R.string.car_info_alert))
            return false;
        if (!checkAndAlert(R.id.et_car_series, R.string.car_info_series))
            return false;
        if (!checkAndAlert(R.id.et_car_year, R.string.car_info_year))
            return false;
        if (!checkAndAlert(R.id.et_car_oil_type, R.string.car_info_oiltype))
            return false;

        // Field text reaches carCacheData only after every check passes; a failed save leaves the
        // record unchanged.
        carCacheData.deviceNumber = getView(R.id.et_device_number, EditText.class).getText().toString();
        carCacheData.carNumber = getView(R.id.et_car_number, EditText.class).getText().toString();

        return true;
    }

    /**
     * A null value leaves the field as it is; any other value, even an empty string, is written
     * and the field is made focusable and enabled.
     */
    private final void checkAndFill(int etId, String text) {
        if (text != null) {
            EditText editText = getView(etId, EditText.class);
            editText.setText(text);
            editText.setFocusable(true);
            editText.setEnabled(true);
        }
    }

    /**
     * Emptiness means zero length, so text made only of spaces passes this check.
     */
    private final boolean checkAndAlert(int vid, int msgid) {
        EditText editText = getView(vid, EditText.class);
        if (editText.getText().length() == 0) {
            showAlertDialog(AlertDialogType.Warning, getString(msgid));
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Reached from this button and from a click on the device field. Index 0 opens the scanner,
     * whose result returns in onActivityResult, and index 1 opens a manual entry dialog.
     */
    @Event(R.id.btn_device_number)
    private void doClickScanDevice(View view) {
        if (isEditMode) {
            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            root.requestFocus();

            final List<PTButtonList.ButtonPack> packs = new ArrayList<>();
            packs.add(new PTButtonList.ButtonPack(getString(R.string.scan_barcode)));
            packs.add(new PTButtonList.ButtonPack(getString(R.string.input_barcode_menu)));
            final View popupView = PTButtonList.create(root.getContext(), packs,
                new PTButtonList.OnClickButtonListener() {
                    @Override
                    public void onClick(PTButtonList.ButtonPack b, int which) {
                        // The chooser is closed first so the next screen or dialog starts without
                        // it.
                        onCancel();
                        if (which == 0) {
                            Intent intent = new Intent(CarInfoActivity.this, CaptureActivity.class);
                            checkAndRunForResult(intent, REQUEST_CODE_SCAN_BARCODE);
                        }
                        else if (which == 1) {
                            final View view = getLayoutInflater().inflate(R.layout.input_edit_text, null);
                            final EditText inputBarCode = (EditText) view.findViewById(R.id.input_bar_code);

                            LinkedHashMap<String, View.OnClickListener> buttonsList = new LinkedHashMap<>();
                            buttonsList.put(getString(R.string.common_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String barCode = inputBarCode.getText().toString();
                                    // An empty manual entry shows a warning and leaves the device
                                    // field unchanged; non-empty text is written as typed, and its
                                    // format is checked only at save time.
                                    if (TextUtils.isEmpty(barCode)) {
                                        showAlertDialog(AlertDialogType.Warning,
                                                getString(R.string.error_on_null_device_number));
                                    } else {
                                        EditText editText = getView(R.id.et_device_number, EditText.class);
                                        editText.setText(barCode);
                                        dismissAlertDialog();
                                    }
                                }
                            });

                            buttonsList.put(getString(R.string.common_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAlertDialog();
                                }
                            });

                            showInputAlertDialog(view, buttonsList);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissAlertDialog();
                    }
                });
            showAlertDialogBottom(popupView);
        }
    }

    /**
     * First step of the cascade brand, series, year, type. A pick is applied only when it differs
     * from the shown text; then cleanOther gets this field and setDefault runs again. Picking the
     * same brand changes nothing.
     */
    @Event(R.id.btn_select_car_brand)
    private void doClickSelectBrand(View view) {
        if (isEditMode) {
            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            PTCarInfo.initCarBrands(CarInfoActivity.this);
            final View popupView = PTCarBrandGrid.create(view.getContext(), PTCarInfo.getCarBrands(),
                new PTCarBrandGrid.OnClickCarBrandListener() {
                    @Override
                    public void onClick(CarBrand carBrand) {
                        if (!PTCarInfo.isSame(R.id.et_car_brand, carBrand.CAR_BRAND)) {
                            PTCarInfo.setEditText(R.id.et_car_brand, carBrand.CAR_BRAND);
                            PTCarInfo.cleanOther(R.id.et_car_brand);
                            PTCarInfo.setDefault();
                        }
                        onCancel();
                    }

                    @Override
                    public void onCancel() {
                        dismissAlertDialog();
                    }
                });
            PTCarInfo.listener.onShowDialog(popupView);
        }
    }

    @Event(R.id.btn_select_car_series)
    private void doClickSelectSeries(View view) {
        if (isEditMode) {
            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            PTCarInfo.initCarBrands(CarInfoActivity.this);

            // Series requires a brand; the query filters on CAR_BRAND and lists values of the
            // CAR_SERIES column.
            if (PTCarInfo.checkEditText(R.id.et_car_brand)) {
                PTCarInfo.showResult(
                    new CarBrandDao.SQLiteWhere("CAR_BRAND", PTCarInfo.getEditText(R.id.et_car_brand)),
                    new PTCarInfo.OnCarBrandListener(PTCarInfo.getListener()) {
                        @Override
                        public void onSelected(CarBrand carBrand) {
                            // Same rule as the brand step, with cleanOther getting the brand and
                            // series ids.
                            if (!PTCarInfo.isSame(R.id.et_car_series, carBrand.CAR_SERIES)) {
                                PTCarInfo.setEditText(R.id.et_car_series, carBrand.CAR_SERIES);
                                PTCarInfo.cleanOther(R.id.et_car_brand, R.id.et_car_series);
                                PTCarInfo.setDefault();
                            }
                        }
                    }, "CAR_SERIES");
            }
            else {
                showAlertDialog(AlertDialogType.Warning, R.string.car_info_alert);
            }
        }
    }

    @Event(R.id.btn_select_car_year)
    private void doClickSelectYear(View view) {
        if (isEditMode) {
            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            PTCarInfo.initCarBrands(CarInfoActivity.this);
            // Year requires a series and queries by brand plus series. When showResult returns
            // false, a fixed list from PTCarInfo.carYears is offered instead.
            if (PTCarInfo.checkEditText(R.id.et_car_series)) {
                boolean hasYear = PTCarInfo.showResult(
                    new CarBrandDao.SQLiteWhere(
                        "CAR_BRAND",
                        PTCarInfo.getEditText(R.id.et_car_brand))
                        .append(
                            "CAR_SERIES",
                            PTCarInfo.getEditText(R.id.et_car_series)),
                    new PTCarInfo.OnCarBrandListener(PTCarInfo.listener) {
                        @Override
                        public void onSelected(CarBrand carBrand) {
                            if (!PTCarInfo.isSame(R.id.et_car_year, carBrand.CAR_YEAR)) {
                                PTCarInfo.setEditText(R.id.et_car_year, carBrand.CAR_YEAR);
                                PTCarInfo.cleanOther(R.id.et_car_brand, R.id.et_car_series, R.id.et_car_year);
                                PTCarInfo.setDefault();
                            }
                        }
                    }, "CAR_YEAR");
                if (!hasYear) {
                    List<PTButtonList.ButtonPack> packs = new ArrayList<>();
                    for (String str : PTCarInfo.carYears) {
                        packs.add(new PTButtonList.ButtonPack(str));
                    }
                    View popView = PTButtonList.create(CarInfoActivity.this, packs, new PTButtonList.OnClickButtonListener() {

                        @Override
                        public void onClick(PTButtonList.ButtonPack b, int which) {
                            PTCarInfo.setEditText(R.id.et_car_year, b.text);
                            // A year taken from the fixed list is pushed through
                            // listener.onSelected with a CarBrand built from the fields, which
                            // copies it into carCacheData.
                            PTCarInfo.listener.onSelected(PTCarInfo.createCarBrand());
                            onCancel();
                        }

                        @Override
                        public void onCancel() {
                            PTCarInfo.listener.onDismissDialog();
                        }
                    });
                    PTCarInfo.listener.onShowDialog(popView);
                }
            }
            else {
                PTCarInfo.listener.onShowAlert(getString(R.string.car_info_series));
            }
        }
    }

    @Event(R.id.btn_select_car_type)
    private void doClickSelectType(View view) {
        if (isEditMode) {
            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            PTCarInfo.initCarBrands(CarInfoActivity.this);
            // Type requires a year and is looked up by brand, series and year together; cleanOther
            // gets all four ids on a change.
            if (PTCarInfo.checkEditText(R.id.et_car_year)) {
                PTCarInfo.showResult(
                    new CarBrandDao.SQLiteWhere(
                        "CAR_BRAND",
                        PTCarInfo.getEditText(R.id.et_car_brand))
                        .append("CAR_SERIES", PTCarInfo.getEditText(R.id.et_car_series))
                        .append("CAR_YEAR", PTCarInfo.getEditText(R.id.et_car_year)),
                    new PTCarInfo.OnCarBrandListener(PTCarInfo.listener) {
                        @Override
                        public void onSelected(CarBrand carBrand) {
                            if (!PTCarInfo.isSame(R.id.et_car_model, carBrand.CAR_TYPE)) {
                                PTCarInfo.setEditText(R.id.et_car_model, carBrand.CAR_TYPE);
                                PTCarInfo.cleanOther(R.id.et_car_brand, R.id.et_car_series, R.id.et_car_year,
                                    R.id.et_car_model);
                                PTCarInfo.setDefault();
                            }
                        }
                    }, "CAR_TYPE");
            }
            else {
                PTCarInfo.listener.onShowAlert(getString(R.string.car_info_year));
            }
        }
    }

    @Event(R.id.btn_select_car_oil_type)
    private void doClickSelectOilType(View view) {
        if (isEditMode) {
            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            PTCarInfo.initCarBrands(CarInfoActivity.this);
            List<PTButtonList.ButtonPack> packs = new ArrayList<>();
            // With no oil types loaded the chooser opens empty; each button carries its CarBrand
            // so the pick reads CAR_GAS from that source.
            if (PTCarInfo.oilTypes != null) {
                for (CarBrand b : PTCarInfo.oilTypes) {
                    packs.add(new PTButtonList.ButtonPack(b.CAR_GAS).setSource(b));
                }
            }

            View popView = PTButtonList.create(CarInfoActivity.this, packs, new PTButtonList.OnClickButtonListener() {
                @Override
                public void onClick(PTButtonList.ButtonPack b, int which) {
                    PTCarInfo.setEditText(R.id.et_car_oil_type, b.getSource(CarBrand.class).CAR_GAS);
                    PTCarInfo.listener.onSelected(PTCarInfo.createCarBrand());
                    onCancel();
                }

                @Override
                public void onCancel() {
                    PTCarInfo.listener.onDismissDialog();
                }
            });
            PTCarInfo.listener.onShowDialog(popView);
        }
    }

    /**
     * In edit mode it offers camera or gallery, both writing into the _cache_photo file. In view
     * mode it shows the stored image at carPhotoPath, not a local file.
     */
    @Event(R.id.btn_car_photo)
    private void doClickCarPhoto(View view) {
        if (isEditMode) {
            LinkedHashMap<String, View.OnClickListener> mapListener = new LinkedHashMap<String, View.OnClickListener>();
            mapListener.put(getString(R.string.take_photo_from_camera), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto(REQUEST_CODE_GET_PHOTO_FROM_CAMERA_CAR_PHOTO, _cache_photo);
                    dismissAlertDialog();
                }
            });
            mapListener.put(getString(R.string.get_photo_from_gallery), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeGallery(REQUEST_CODE_GET_PHOTO_FROM_GALLERY_CAR_PHOTO, _cache_photo);
                    dismissAlertDialog();
                }
            });

            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            showAlertDialogBottom(mapListener);
        }
        else {
            BitmapUtil.showImage(CarInfoActivity.this, carCacheData.carPhotoPath);
        }
    }

    /**
     * Same flow as the car photo, using the certificate request codes, the _cache_certificate file
     * and carCertificatePath.
     */
    @Event(R.id.btn_car_certificate)
    private void doClickCarCertificate(View view) {
        if (isEditMode) {
            LinkedHashMap<String, View.OnClickListener> mapListener = new LinkedHashMap<String, View.OnClickListener>();
            mapListener.put(getString(R.string.take_photo_from_camera), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto(REQUEST_CODE_GET_PHOTO_FROM_CAMERA_CERTIFICATE, _cache_certificate);
                    dismissAlertDialog();
                }
            });
            mapListener.put(getString(R.string.get_photo_from_gallery), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeGallery(REQUEST_CODE_GET_PHOTO_FROM_GALLERY_CERTIFICATE, _cache_certificate);
                    dismissAlertDialog();
                }
            });

            CommonUtil.closeSoftKeyboard(CarInfoActivity.this);
            showAlertDialogBottom(mapListener);
        }
        else {
            BitmapUtil.showImage(CarInfoActivity.this, carCacheData.carCertificatePath);
        }
    }

    @Event(R.id.btn_delete_car)
    private void doClickDeleteCar(View view) {
        // Asks first, with the plate in the message. Delete sends the current login id and this
        // car's id to CarDeleteProcess, and the reply arrives as CarDeleteEvent.
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                Map<String, View.OnClickListener> mapListener = new LinkedHashMap<String, View.OnClickListener>();
                mapListener.put(getString(R.string.btn_delete), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
                        LoginInfoDao loginInfoDao = new LoginInfoDao();
                        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
                        CarDelReqBean bean = new CarDelReqBean();
                        bean.id = loginInfo.id;
                        bean.vid = carCacheData.id;
                        execProcess(CarDeleteProcess.class, bean);
                    }
                });
                mapListener.put(getString(R.string.btn_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
                showAlertDialog(AlertDialogType.Warning,
                    getString(R.string.car_info_delete_ask, carCacheData.carNumber),
                    mapListener);
            }
        });
    }

    /**
     * The camera writes straight into the cache file given in EXTRA_OUTPUT. onActivityResult then
     * crops that file when the result has no data intent.
     */
    protected final void takePhoto(int code, String saveKey) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = getImagePath(saveKey);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        checkAndRunForResult(intent, code);
    }

    /**
     * The picked image comes back as a URI in the result intent and is cropped into the saveKey
     * file in onActivityResult.
     */
    protected final void takeGallery(int code, String saveKey) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("return-data", true);

        checkAndRunForResult(intent, code);
    }

    /**
     * Asks the crop activity for a square crop at the crop dimension size, written as JPEG into
     * the saveKey cache file. The result is read back through getBitmap, or from that file.
     */
    protected final void cropImage(Uri uri, int code, String saveKey) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);  
        intent.putExtra("scaleUpIfNeeded", true);//黑边  
        intent.putExtra("noFaceDetection", true);//无人脸识别  
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // getDimension returns pixels as a float, so the crop size follows the screen density of
        // the dimension resource. The crop activity reads int extras.
        intent.putExtra("outputX", (int) getResources().getDimension(R.dimen.crop_image_width));
        intent.putExtra("outputY", (int) getResources().getDimension(R.dimen.crop_image_height));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        
        intent.putExtra("return-data", false);
        
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getImageFile(saveKey)));

        checkAndRunForResult(intent, code);
    }

    /**
     * Same path as getImagePath, wrapped as a File for Uri.fromFile.
     */
    private final File getImageFile(String saveKey) {
        return new File(getImagePath(saveKey));
    }

    /**
     * Fixed path per key, for example "_cache_certificate" becomes "<app
     * cache>/_cache_certificate.jpg".
     */
    private final String getImagePath(String saveKey) {
        return CommonUtil.getAppCachePath() + "/" + saveKey + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.w(CarInfoActivity.class.getSimpleName(), "onActivityResult : " + requestCode + "/" + resultCode);

        // Cancelled or failed results are ignored, so the earlier image and fields stay as they
        // were.
        if (resultCode == RESULT_OK) {
            // A camera capture with EXTRA_OUTPUT returns no intent, so this branch crops the file
            // the camera wrote.
            if (data == null) {
                if (requestCode == REQUEST_CODE_GET_PHOTO_FROM_CAMERA_CAR_PHOTO) {
                    cropImage(Uri.fromFile(getImageFile(_cache_photo)), CROP_IMAGE_FOR_PHOTO, _cache_photo);
                }
                else if (requestCode == REQUEST_CODE_GET_PHOTO_FROM_CAMERA_CERTIFICATE) {
                    cropImage(Uri.fromFile(getImageFile(_cache_certificate)), CROP_IMAGE_FOR_CERTIFICATE,
                        _cache_certificate);
                }
            }
            else if (requestCode == REQUEST_CODE_SCAN_BARCODE) {
                // The scanner's text goes into the device field only when non-empty; it is checked
                // at save time like typed input.
                String strResult = data.getStringExtra("result");
                if (!TextUtils.isEmpty(strResult)) {
                    EditText editText = getView(R.id.et_device_number, EditText.class);
                    editText.setText(strResult);
                } 
            }
            else {
                // A gallery pick goes to the crop step and returns; only crop results reach the
                // compress code below.
                if (requestCode == REQUEST_CODE_GET_PHOTO_FROM_GALLERY_CAR_PHOTO) {
                    cropImage(data.getData(), CROP_IMAGE_FOR_PHOTO, _cache_photo);
                    return;
                }
                else if (requestCode == REQUEST_CODE_GET_PHOTO_FROM_GALLERY_CERTIFICATE) {
                    cropImage(data.getData(), CROP_IMAGE_FOR_CERTIFICATE, _cache_certificate);
                    return;
                }

                // May be null when the crop activity returned neither a URI nor a "data" bitmap;
                // compress then decodes the file the crop wrote.
                Bitmap bitmap = getBitmap(data);

                if (requestCode == CROP_IMAGE_FOR_PHOTO) {
                    // The local path is stored in the underscore field, which makes createBean
                    // attach the file; the view shows the decoded file and the edit hint becomes
                    // visible.
                    carCacheData._carPhotoPath = compress(bitmap, _cache_photo);
                    getView(R.id.iv_car_photo, ImageView.class).setImageBitmap(getBitmap(_cache_photo));
                    getView(R.id.iv_car_photo_hint, View.class).setVisibility(View.VISIBLE);
                }
                else if (requestCode == CROP_IMAGE_FOR_CERTIFICATE) {
                    carCacheData._carCertificatePath = compress(bitmap, _cache_certificate);
                    getView(R.id.iv_car_certificate, ImageView.class).setImageBitmap(getBitmap(_cache_certificate));
                    getView(R.id.iv_car_certificate_hint, View.class).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A URI in the intent wins over a "data" bitmap in the extras. A failed load prints the
     * exception and returns null, and so does an intent with neither.
     */
    private final Bitmap getBitmap(Intent data) {
        Bitmap bitmap = null;
        if (data.getData() != null) {
            Uri uri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (data.getExtras() != null) {
            Bundle extras = data.getExtras();
            bitmap = (Bitmap) extras.getParcelable("data");
        }
        return bitmap;
    }

    /**
     * Returns null if the file is missing or cannot be decoded.
     */
    private final Bitmap getBitmap(String saveKey) {
        return BitmapFactory.decodeFile(getImagePath(saveKey));
    }

    /**
     * Rescales the source to exactly the crop_image_width by crop_image_height size, stretching
     * rather than keeping the aspect ratio, and rewrites it as JPEG quality 80 over the same cache
     * file. On success it returns the absolute file path. On any exception, such as a file that
     * cannot be decoded, it returns null, so no image is taken.
     */
    private final String compress(Bitmap bitmapSrc, String saveKey) {
        try {
            File file = new File(getImagePath(saveKey));

            Bitmap bitmap = bitmapSrc;
            // A null source means the crop result was only written to the file, so the file is
            // decoded instead.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            // 创建目标Bitmap、画布等对象
            Bitmap tempBitmap = Bitmap.createBitmap(
                    (int) getResources().getDimension(R.dimen.crop_image_width),
                    (int) getResources().getDimension(R.dimen.crop_image_height),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);
            Paint paint = new Paint();

            // 将原始位图缩放绘制到目标位图上
            canvas.drawBitmap(bitmap, getRect(bitmap), getRect(tempBitmap), paint);
            
            // The file is opened for writing only after decoding and drawing, so the source has
            // been read before it is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            LogUtil.i(getClass().getSimpleName() + ".saveBitmap ok : " + file.length() / 1024 + "k    " + bitmap.getWidth() + " x " + bitmap.getHeight());

            // The parameter is reused as the return value: the absolute path on success, null from
            // the catch.
            saveKey = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            saveKey = null;
        }
        return saveKey;
    }

    /**
     * Rectangle covering the whole bitmap, for example 400 x 300 gives (0, 0, 400, 300).
     */
    private static final Rect getRect(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Applies isEditMode to PTCarInfo and to the views here; it runs from init and from every
     * onPrepareOptionsMenu.
     */
    public final void updateEditMode() {
        PTCarInfo.setEditMode(isEditMode);
        if (isEditMode) {
            if (isDeleteMode) {
                getView(R.id.layout_delete_car, View.class).setVisibility(View.VISIBLE);
            }
            // In edit mode the hints appear only for images with a stored path; a freshly cropped
            // image turns its own hint on in onActivityResult.
            if (carCacheData.carPhotoPath != null) {
                getView(R.id.iv_car_photo_hint, View.class).setVisibility(View.VISIBLE);
            }
            if (carCacheData.carCertificatePath != null) {
                getView(R.id.iv_car_certificate_hint, View.class).setVisibility(View.VISIBLE);
            }
        }
        else {
            if (isDeleteMode) {
                getView(R.id.layout_delete_car, View.class).setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE, so the layout keeps its place when the hints come back.
            getView(R.id.iv_car_photo_hint, View.class).setVisibility(View.INVISIBLE);
            getView(R.id.iv_car_certificate_hint, View.class).setVisibility(View.INVISIBLE);
        }

        updateButtonMode(R.id.btn_device_number);
        // The device field is passed false so edit mode never makes it typeable; it keeps the
        // click-only setup from init.
        updateEditTextMode(R.id.et_device_number, false);
        updateEditTextMode(R.id.et_car_number, true);
    }

    /**
     * INVISIBLE keeps the scan button's space, so the row does not shift between modes.
     */
    private final void updateButtonMode(int rid) {
        if (isEditMode) {
            getView(rid, View.class).setVisibility(View.VISIBLE);
        } else {
            getView(rid, View.class).setVisibility(View.INVISIBLE); 
        } 
    }

    /**
     * With edit mode on and hasEditMode false nothing changes. Leaving edit mode removes focus and
     * click but does not disable the field, so its text stays readable.
     */
    private final void updateEditTextMode(int rid, boolean hasEditMode) {
        EditText editText = getView(rid, EditText.class);
        ViewGroup parent = (ViewGroup) editText.getParent();
        if (isEditMode) {
            if (hasEditMode) {
                editText.setEnabled(true);
                editText.setClickable(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
            }
        }
        else {
            editText.setFocusable(false);
            editText.setClickable(false);
        }
    }

    /**
     * Unchecked cast: clazz only fixes T, so a wrong type fails with ClassCastException where the
     * result is used. Lookups cover only views under root.
     */
    private final <T extends View> T getView(int rid, Class<T> clazz) {
        return (T) root.findViewById(rid);
    }

    /**
     * Always closes the current dialog, such as the wait dialog, first. Success requires errorCode
     * 0 and a true r flag. Otherwise the server message e, or the event's msg for a transport
     * error, is shown and false is returned.
     */
    protected boolean checkEvent(ResponseEvent event) {
        dismissAlertDialog();
        if (event != null && event.errorCode == 0) {
            ResponseBean bean = (ResponseBean) event.getData();
            if (bean.r) {
                return true;
            }
            else {
                showAlertDialog(AlertDialogType.Warning, bean.e);
            }
        }
        else {
            showAlertDialog(AlertDialogType.Warning, event.msg);
        }
        return false;
    }
}
