/*
 * Keeps one car-info form's state in static fields and ties it to CarBrand rows read through
 * CarBrandDao. init stores the root view and listener and registers each input with its picker
 * button. initCarBrands loads the brand, fuel-type and year lists, and setEditMode shows or hides
 * the pickers. CarBrand fields annotated with CarLink name EditText ids, and reflection over them
 * moves text between the form, query conditions and CarBrand objects. showResult queries one
 * column and hands a PTButtonList dialog to a listener, whose choice returns through onSelected.
 * init must run before any method that reads views, and initCarBrands before any query.
 */
package com.brinevan.ptbox.views.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.common.utils.FieldUtil;
import com.brinevan.ptbox.dao.CarBrandDao;
import com.brinevan.ptbox.pojo.CarBrand;
import com.brinevan.ptbox.pojo.CarLink;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

@SuppressWarnings("unchecked")
public class PTCarInfo
{
	//********************************** 变量 *********************************************

    private static CarBrandDao client;
	/**
	 * Brand rows loaded with only the name and logo columns; their pinyin is filled in during
	 * loading.
	 */
	private static List<CarBrand> carBrands;
    /**
     * Rows holding only the fuel type, with blank values removed and the rest sorted by CAR_GAS.
     */
    public static List<CarBrand> oilTypes;
    /**
     * Years as strings, built during loading.
     */
    public static List<String> carYears;

    /** 是否可以调出编辑控件 */
    private static boolean isClickable = false;
    /** 用于显示车辆信息控件的模块 */
    private static View root;
    public static OnCarBrandListener listener;
    /** 用于存放各控件及其所关联的按钮控件 */
    private static HashSet<EditStyle> editStyles = new HashSet<EditStyle>();

	//********************************** 自定义方法 *********************************************
    public static final void init(View v , OnCarBrandListener callback)
    {
        // Every view lookup below searches under root, so it stays the active form until init is
        // called again.
        root = v;
        listener = callback;

        // The two-argument form registers with bg -1, so for these entries setEditMode only shows
        // or hides the buttons and never changes background or focus.
        setEditTextStyle(R.id.et_car_brand , R.id.btn_car_brand );
        setEditTextStyle(R.id.et_car_series  , R.id.btn_car_series);
        setEditTextStyle(R.id.et_car_year  , R.id.btn_car_produce_year);
        setEditTextStyle(R.id.et_car_model , R.id.btn_car_model);
        setEditTextStyle(R.id.et_car_oil_type	 , R.id.btn_car_oil_type		);
        setEditTextStyle(R.id.et_car_info_oil_volume						 , R.id.btn_car_info_oil_volume		, -1 );
        setEditTextStyle(R.id.et_car_oil_pre_mile			 , R.id.btn_car_oil_pre_mile			, -1 );
    }

    public static final void initCarBrands(Context context)
	{
		try
		{
			// client doubles as the "loaded" flag and is set before the queries, so this body runs
			// once per process; a step that throws clears it, and the next call loads again.
			if ( client == null )
			{
				client = new CarBrandDao();
				carBrands = client.queryList(CarBrand.class, true , new String[]{"CAR_BRAND" , "CAR_BRAND_LOGO"});
                oilTypes = client.queryList( CarBrand.class, true, new String[]{"CAR_GAS"});
                // Walks by index and steps i back after each remove, so the element shifted into
                // slot i is checked too; blanks at indexes 2 and 3 are both removed.
                for ( int i=0; i < oilTypes.size(); i++ )
                {
                    if ( oilTypes.get(i).CAR_GAS == null || oilTypes.get(i).CAR_GAS.length() == 0 )
                    {
                        oilTypes.remove(i);
                        i--;
                    }
                }

                // Compares without null checks because the loop above removed every null or empty
                // CAR_GAS.
                Collections.sort(oilTypes, new Comparator<CarBrand>() {
                    @Override
                    public int compare(CarBrand lhs, CarBrand rhs)
                    {
                        return lhs.CAR_GAS.compareTo( rhs.CAR_GAS );
                    }
                });

                carYears = new ArrayList<String>(116);
                // The upper bound is exclusive, so the list runs from "1900" to "2016", 117
                // entries.
                for(int i=1900; i < 2017; i++ )
                {
                    carYears.add("" + i);
                }

				// Lower case with no tone marks, so each character yields plain letters.
				HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
				format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
				format.setToneType( HanyuPinyinToneType.WITHOUT_TONE );
				
				for ( CarBrand brand : carBrands )
				{	//获取品牌名称的汉语拼音，将其存入PINYIN属性
					StringBuffer buf = new StringBuffer();
					for ( Character c : brand.CAR_BRAND.toCharArray() )
					{
						// Characters above 128 go to pinyin4j, while ASCII letters and digits are
						// copied as they are. Every reading of a character with several readings
						// is appended, and a character that returns null is copied unchanged, so
						// "BMW宝马" becomes "BMWbaoma".
						if ( c > 128 )
						{
							String pinyin[] = PinyinHelper.toHanyuPinyinStringArray( c, format );
							if ( pinyin != null )
							{
								for ( String py : pinyin )
								{
									buf.append(py);
								}
							}
							else
							{
								buf.append(c);
							}

						}
						else
						{
							buf.append(c);
						}
					}
					brand.setPinyin(buf.toString());
				}
			}
		}
		catch (Exception e)
		{
			client = null;
			e.printStackTrace();
		}
	}

    /**
     * With root null this only records the mode. In edit mode an entry whose bg is not -1 gets
     * that background and becomes focusable in touch mode, and any linked button is shown. Leaving
     * edit mode clears the parent's background and hides the buttons, but leaves focusability as
     * it was.
     */
    public static final void setEditMode(boolean isEdit)
	{
		isClickable = isEdit;
		if ( root != null )
		{
			for ( EditStyle style : editStyles )
			{
				EditText et = getView(style.editTextId , EditText.class);
				// The background goes on the EditText's parent, which must be a ViewGroup for this
				// cast to succeed.
				ViewGroup layout = (ViewGroup)et.getParent();

				if ( isEdit )
				{
					if ( style.bg != -1 )
					{
						layout.setBackgroundResource(style.bg);
						et.setFocusableInTouchMode(true);
					}
					if ( style.buttonId != -1 )
					{
						getView( style.buttonId , View.class).setVisibility(View.VISIBLE);
					}
				}
				else
				{
					layout.setBackgroundDrawable(null);
					if ( style.buttonId != -1 )
					{
						getView(style.buttonId, View.class).setVisibility(View.GONE);
					}
				}
			}
		}
	}

    /**
     * Finds btnId only inside the subtree of viewId; clazz only fixes the return type T.
     */
    private static final <T extends View> T getView( int viewId , int btnId , Class<T> clazz )
    {
        View layout = root.findViewById(viewId);
        return layout.findViewById(btnId);
    }

    private static final <T extends View> T getView( int btnId , Class<T> clazz )
    {
        return root.findViewById(btnId);
    }

    /**
     * One registered input: its EditText id, the button shown in edit mode and a background
     * resource, where -1 means none.
     */
    private final static class EditStyle
    {
        public int editTextId;
        public int buttonId = -1;
        public int bg = -1;

        EditStyle( int editTextId, int btnId , int bg )
        {
            this.editTextId = editTextId;
            this.buttonId = btnId;
            this.bg = bg;
        }
    }

	private static final void setEditTextStyle( int editTextId, int btnId , int bg )
    {
        editStyles.add( new EditStyle( editTextId , btnId , bg ));
    }

    public static final void setEditTextStyle( int editTextId, int btnId )
    {
        setEditTextStyle( editTextId, btnId , -1 );
    }

    public static final void setEditText( int editTextId , String text )
    {
        EditText view = getView( editTextId , EditText.class );
        view.setText(text);
    }

    public static final boolean isSame( int editTextId , String text )
    {
        EditText view = getView( editTextId , EditText.class );
        return view.getText().toString().equals( text );
    }

    /**
     * Clears every CarLink-linked EditText whose id is not in keep. With no arguments every linked
     * field is emptied, and passing one id keeps that field while blanking all other linked ones.
     */
    public static final void cleanOther( int ... keep )
    {
        List<Integer> ids = getAllLinkedId();

        for ( Integer id : ids )
        {
            if ( !contain( id , keep ))
                setEditText( id , "" );
        }
    }

    private static final boolean contain( int target , int ... ids )
    {
        for ( int id : ids )
        {
            if ( id == target ) return true;
        }
        return false;
    }

    /**
     * Collects the view ids from CarLink annotations on CarBrand's fields, skipping a value of 0,
     * which marks no link.
     */
    private static List<Integer>getAllLinkedId()
    {
        List<Integer> out = new ArrayList<Integer>();

        List<Field> fields = FieldUtil.getFields( CarBrand.class );
        for ( Field field : fields )
        {
            CarLink link = field.getAnnotation( CarLink.class );
            if (link != null && link.value() != 0 ) {
                out.add(link.value());
            }
        }

        return out;
    }

    public static String getEditText( int editTextId )
    {
        EditText view = getView( editTextId , EditText.class );
        return view.getText().toString();
    }

    /**
     * True when the field holds at least one character, so whitespace alone counts as filled.
     */
    public static final boolean checkEditText( int editTextId )
    {
        EditText view = getView( editTextId , EditText.class );
        return view.getText().length() > 0;
    }

    /**
     * Builds an equality condition from each non-empty linked field, keyed by the CarBrand field
     * name, so a filled brand and year give two terms. With nothing filled no query runs.
     * Otherwise the matching row, if any, is written back into every linked field and passed to
     * the listener. Needs client from initCarBrands and listener from init.
     */
    public static final void setDefault()
    {
        CarBrandDao.SQLiteWhere sqlite = new CarBrandDao.SQLiteWhere();

        List<Field> fields = FieldUtil.getFields( CarBrand.class );
        for ( Field field : fields )
        {
            CarLink link = field.getAnnotation( CarLink.class );
            if (link != null && link.value() != 0 )
            {
                int id = link.value();
                if (checkEditText(id))
                {
                    sqlite.append( field.getName() , getEditText(id) );
                }
            }
        }

        if ( !sqlite.isEmpty() )
        {
            CarBrand source = client.query( CarBrand.class, sqlite );
            if ( source != null )
            {
                setDefault( source );
                listener.onSelected( source );
            }
        }
    }

    /**
     * Copies each CarLink field of obj into its EditText, using the annotation's defValue when the
     * field is null or empty. A field that is not a String or cannot be read throws inside the try
     * and is printed and skipped, so the remaining fields are still set.
     */
    public static final void setDefault(Object obj)
    {
        List<Field> fields = FieldUtil.getFields(obj.getClass());
        for (Field field : fields)
        {
            CarLink link = field.getAnnotation(CarLink.class);
            if (link != null && link.value() != 0)
            {
                try {
                    int id = link.value();
                    String text = ((String) field.get(obj));
                    if ( text == null || text.length() == 0 )
                        text = link.defValue();
                    setEditText( id, text );
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reverses setDefault(Object): an empty EditText leaves that field of the new CarBrand at its
     * initial value.
     */
    public static final CarBrand createCarBrand()
    {
        CarBrand obj = new CarBrand();
        List<Field> fields = FieldUtil.getFields(obj.getClass());
        for (Field field : fields) {
            CarLink link = field.getAnnotation(CarLink.class);
            if (link != null && link.value() != 0) {
                try {
                    int id = link.value();
                    if ( checkEditText( id ))
                    {
                        field.set( obj , getEditText(id) );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Queries only the given column under whereCase. Returns false and shows nothing on a null or
     * empty result, and returns true once showList has been called.
     */
    public static final boolean showResult(CarBrandDao.SQLiteWhere whereCase , OnCarBrandListener callBack , String field )
    {
        boolean out = true;

        List<CarBrand>list = client.queryList( CarBrand.class, true, new String[]{field} , whereCase );
        if ( list == null || list.size() <= 0 )
            out = false;
        else showList(list, field , callBack );

        return out;
    }

    private static final void showList( List<CarBrand>list, String fieldName ,  final OnCarBrandListener listener )
    {
        List<PTButtonList.ButtonPack> packs = new ArrayList<PTButtonList.ButtonPack>(list.size());
        try
        {
            // getField finds public fields only, so fieldName must name a public String field of
            // CarBrand; otherwise the exception is printed and no dialog is shown.
            Field field = CarBrand.class.getField( fieldName );
            field.setAccessible(true);
            for (CarBrand brand : list)
            {
                String name = (String)field.get(brand);
                packs.add( new PTButtonList.ButtonPack( name ).setSource( brand ));
            }
            // The parameter listener shadows the static one, so events go to the callback passed
            // to showResult. A click runs onCancel first, so onDismissDialog closes the dialog
            // before onSelected receives the row.
            listener.onShowDialog(PTButtonList.create(root.getContext(), packs, new PTButtonList.OnClickButtonListener() {
                @Override
                public void onClick(PTButtonList.ButtonPack pack, int id )
                {
                    CarBrand brand = pack.getSource( CarBrand.class );
                    onCancel();
                    listener.onSelected( brand );
                }

                @Override
                public void onCancel() {
                    listener.onDismissDialog();
                }
            }));
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }


    public static List<CarBrand> getCarBrands()
    {
        return carBrands;
    }

    public static OnCarBrandListener getListener() {
        return listener;
    }

    /**
     * Forwarding base class: each callback goes to the wrapped listener when one was given and
     * does nothing otherwise, so a subclass overrides only the events it needs.
     */
    public static class OnCarBrandListener
	{
		OnCarBrandListener listener;
		
		public OnCarBrandListener()
		{};
		
		public OnCarBrandListener( OnCarBrandListener listener )
		{
			this.listener = listener;
		}
		
		public void onSelected(CarBrand brand)
		{
			if ( listener != null ) listener.onSelected(brand);
		}
		
		public void onShowDialog( View show )
		{
			if ( listener != null ) listener.onShowDialog(show);
		}

        public void onShowAlert( String text )
        {
            if ( listener != null ) listener.onShowAlert(text);
        }

		public void onDismissDialog()
		{
			if ( listener != null ) listener.onDismissDialog();
		}
	}
}
