/*
 * About dialog for the reviewer. It fills labelled lines for the app version, the platform
 * release, and the device address and upload port, and it wires a close button and a help link.
 * The port comes from the same Config integer resource that ReviewDialog uses to start
 * LocalUploadServer, so the shown port matches the one the server listens on. The address is found
 * by scanning network interfaces for a non-loopback IPv4 address; when there is none, the address
 * and port lines are both hidden.
 */
package com.ixvelia.alvavex.reviewer;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelia.alvavex.Config;
import com.ixvelia.alvavex.LayoutIds;
import com.ixvelia.alvavex.StringIds;
import com.ixvelia.alvavex.UiStrings;
import com.ixvelia.alvavex.ViewIds;
import com.ixvelia.alvavex.util.AppUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * A dialog that shows the version, the IP address and the port of the
 * reviewer.
 *
 */
public class ReviewHelpDialog extends DialogFragment {

	private View rootView;
	
	/**
	 * This constructor is used by the framework to create this object.
	 */
	public ReviewHelpDialog() {
		
	
	}
	
	/**
	 * Simple construction.
	 * @return the object.
	 */
	public static ReviewHelpDialog newInstance() {
		
		return new ReviewHelpDialog();
	}
	
	/**
	 * Creates the content of the dialog.
	 * @param inflater - a layout inflater.
	 * @param container - the parent view group.
	 * @return something to display.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(LayoutIds.reviewHelp, 
				container, false);
		TextView versionText = (TextView) rootView.findViewById(
				ViewIds.buildText);
		// Each label is a localized string joined to its value with one space.
		versionText.setText(getActivity().getString(UiStrings.versionLabel) + " " +
				AppUtils.getAppVersion(getActivity()));
		TextView androidVersionText = (TextView) rootView.findViewById(
				ViewIds.androidVersionText);
		androidVersionText.setText(getActivity().getString(UiStrings.androidLabel) + " " +
				Build.VERSION.RELEASE);
		TextView ipText = (TextView) rootView.findViewById(
				ViewIds.ipText);
		TextView portText = (TextView) rootView.findViewById(
				ViewIds.portText);
		
		String ipAddress = getLocalIpAddress();
		// The port is read from resources, not from a running server, so it is shown even when no
		// server has been started.
		String port = Integer.toString(getActivity().getResources().getInteger(
				Config.port));
		// The port is shown only next to an address. INVISIBLE hides both lines but keeps their
		// space in the layout.
		if(ipAddress != null){
			ipText.setText("IP: " + ipAddress);
			portText.setText("Port: " + port);
		} else {
			ipText.setVisibility(View.INVISIBLE);
			portText.setVisibility(View.INVISIBLE);
		}
		View closeButton = rootView.findViewById(ViewIds.closeButton);
		// Both listeners receive this dialog so they can dismiss it after acting.
		closeButton.setOnClickListener(new ReviewHelpCloseClickListener(this));
		View helpLink = rootView.findViewById(ViewIds.helpLink);
		helpLink.setOnClickListener(new ReviewHelpLinkClickListener(this));

		
		return rootView;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NORMAL, StringIds.dialogStyle);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle("About Pagecraft Reviewer");
		// Make sure the dialog closes when the user touches outside the 
		// dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		return dialog;
	}
	
	/**
	 * Returns the first IPv4 address that is not a loopback address, or
	 * null if there is none.
	 */
	private static String getLocalIpAddress() {
		
		try {

			// Interfaces and their addresses are walked in enumeration order and the first match
			// wins, so a device on several networks shows whichever the system lists first.
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
			        .hasMoreElements();) {
			    NetworkInterface intf = (NetworkInterface) en.nextElement();
			    for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
			            .hasMoreElements();) {
			        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
			        if (!inetAddress.isLoopbackAddress()) {
			            String ip = inetAddress.getHostAddress();
			            if(InetAddressUtils.isIPv4Address(ip)){
			            	return ip;
			            }
			        }
			    }
			}
			
		} catch (SocketException e) {
			// After a SocketException the error is printed and null is returned, which hides both
			// the address and port lines.
			System.out.println(e.toString());
		}
		
		return null;
	}
	
}
