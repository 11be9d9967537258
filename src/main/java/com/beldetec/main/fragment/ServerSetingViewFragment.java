/*
 * Lets the user view, edit and save one server IP address and port pair, chosen by the type field.
 * On creation the views are bound and listeners attached, then any pair already stored by
 * LoginSaveTools for that type is loaded into the two fields. Pressing save hides the keyboard and
 * checks both fields, showing a toast for the first problem found. If both pass, it stores the
 * trimmed values under the same type. The type also controls a label: type 0 hides it and any
 * other value shows it, and setType, initView and onResume each reapply that rule.
 */
package com.beldetec.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.unit.LoginSaveTools;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerSetingViewFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener
{
	EditText ipText,portText;
	Button saveBtn;
	ImageView ip_clear_btn, port_clear_btn;
	LoginSaveTools ltool;
	/**
	 * Selects which stored IP/port pair is read and written; it also decides whether the label is
	 * shown.
	 */
	int type;
	TextView text;
	
	public void setType(int type)
	{
		this.type=type;
		
		// Before onCreateView has run the label is still null, so only the type is kept here;
		// initView applies the visibility once the view exists.
		if(text!=null)
		{
			if(type==0)
				text.setVisibility(View.GONE);
			else
				text.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.serversetting_view, null);
		
		// The views must be bound before initData, because initData writes the loaded values into
		// ipText and portText.
		initView(view);
		
		initData();
		return view;
	}
	
	@Override
	public void onResume() {
		if(type==0)
			text.setVisibility(View.GONE);
		else
			text.setVisibility(View.VISIBLE);
		super.onResume();
	}

	void initView(View view)
	{
		ipText=(EditText)view.findViewById(R.id.serverstting_view_edit_ip);
		portText=(EditText)view.findViewById(R.id.serverstting_view_edit_port);
		
		ip_clear_btn=(ImageView)view.findViewById(R.id.serversetting_view_edit_ip_clear_btn);
		port_clear_btn=(ImageView)view.findViewById(R.id.serverstting_view_edit_port_clear_btn);
		
		saveBtn=(Button)view.findViewById(R.id.serversetting_view_btn);
		
		text=(TextView)view.findViewById(R.id.serversetting_view_text);
		
		
		
		if(type==0)
			text.setVisibility(View.GONE);
		else
			text.setVisibility(View.VISIBLE);
		
		initListener();
	}
	
	void initListener()
	{
		saveBtn.setOnClickListener(this);
		ip_clear_btn.setOnClickListener(this);
		port_clear_btn.setOnClickListener(this);
		ipText.setOnFocusChangeListener(this);
		portText.setOnFocusChangeListener(this);
	}
	
	void initData()
	{
		if(ltool==null)
			ltool=new LoginSaveTools(getActivity());
		List<String> list=new LoginSaveTools(getActivity()).getIpPort(type);
		if(list != null)
		{
			String ip=list.get(0).trim();
			int port=Integer.parseInt(list.get(1).trim());
			ipText.setText(ip);
			if(port!=0)
				portText.setText(port+"");
		}
	}
	
	boolean checkData()
	{
		// Checks run in order (IP empty, IP format, port empty, port range) and return false at
		// the first failure after its toast, so at most one message is shown per save.
		boolean flag=false;
		String ip=ipText.getText().toString().trim();
		String port=portText.getText().toString().trim();

		if(ip == null || ip.equals(""))
		{
			Toast.makeText(getActivity(), "请输入IP地址", Toast.LENGTH_SHORT).show();
			return flag;
		}else if(!isIPOK(ip)){
			Toast.makeText(getActivity(), "IP输入不合法", Toast.LENGTH_SHORT).show();
			return flag;
		}
		
		if(port == null || port.equals(""))
		{
			Toast.makeText(getActivity(), "请输入端口",Toast.LENGTH_SHORT).show();
			return flag;
		}else if(Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535)
		{
			Toast.makeText(getActivity(), "端口输入不合法",Toast.LENGTH_SHORT).show();
			return flag;
		}
		
		flag=true;
		return flag;
	}  
	public boolean isIPOK(String IPAddress){
        boolean flag=false;
        try{
                String rexp = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
                Pattern pat = Pattern.compile(rexp);
                Matcher mat = pat.matcher(IPAddress);
                flag=mat.matches();
        }catch(Exception e) {}
        return flag;
      }

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.serversetting_view_edit_ip_clear_btn:
			ipText.setText("");
			break;
		case R.id.serverstting_view_edit_port_clear_btn:
			portText.setText("");
			break;
		case R.id.serversetting_view_btn:
			try {
				// The keyboard is hidden before validation; if that fails, the error is only
				// printed and saving still goes ahead.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(saveBtn.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(checkData())
			{
				LoginSaveTools tool=new LoginSaveTools(getActivity());
				// Parsing the port here follows a successful checkData, so the value is already
				// known to be within 1..65535.
				tool.saveIpPort(type,ipText.getText().toString().trim(), Integer.parseInt(portText.getText().toString().trim()));
				Toast.makeText(getActivity(), "保存成功...", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId())
		{
		case R.id.serverstting_view_edit_ip:
			// When a field gains focus the cursor moves to the end of its existing text, so typing
			// appends rather than inserts.
			if(hasFocus)
				ipText.setSelection(ipText.getText().length());
			break;
		case R.id.serverstting_view_edit_port:
			if(hasFocus)
				portText.setSelection(portText.getText().length());
			break;
		default:
			break;
		}
	}
	
	
}
