/*
 * Shows one smart plug's live readings and controls, looking the device up in the bound service's
 * device pool by the index passed in the fragment arguments. User actions (the connection switch,
 * the on/off switch and the clear, threshold and power saving buttons) write a command into the
 * device thread's bufferToSend and then raise flag_SendText. normalDataUpdate takes progress codes
 * from SmartPlugServiceTCPThread and refreshes the text fields, the active-power time chart and
 * the connection dialogs. The chart is built once the placeholder graphing area has a laid-out
 * height, and it then replaces that placeholder. Switches changed from code go through the silent
 * setters, so their listeners do not send commands or start connections.
 */
package com.ti.cc31xxsmartplug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ti.cc31xxsmartplug.data.Device;
import com.ti.cc31xxsmartplug.service.SmartPlugServiceTCPThread;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Detail screen for a single Device; thisDevice and its tt thread are the state shared by all the
 * handlers below.
 */
public class DeviceDetailFragment extends Fragment {

	/**
	 * The fragment argument holding the index of the device in the device pool.
	 */
	public static final String LIST_INDEX = "LIST_INDEX";
	/**
	 * 1000 * 60 * 5 = 300,000 ms, the width of the chart's x window in the same millisecond
	 * timestamps used for data points.
	 */
	public static final int GRAPH_INTERVAL = 1000 * 60 * 5; // how much time is represented in the graph

	/**
	 * The device this fragment is presenting.
	 */
	private Device thisDevice;
	public TextView device_name;
	private TextView deviceStatus, timestamp, power, averagePower, totalPower, voltage, current, frequency, cos, var, va, currentThreshold, updateInterval, powerSaving;
	private Switch device_on_off, connection_switch;
	private Button button_clear_values, button_set_threshold, button_power_saving;
	private View graphingArea;
	private LinearLayout linearLayout;
	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already reach the service
	 * through it.
	 */
	private SmartPlugBaseActivity ACT;
	private String DEBUG_CLASS;

	/**
	 * Kept as fields so the silent setters can detach them and reattach the same instances.
	 */
	private CompoundButton.OnCheckedChangeListener connection_switch_listener, device_on_off_listener;

	private XYMultipleSeriesDataset multiple_datapoints;
	private XYSeriesRenderer chartRendererX;
	private XYMultipleSeriesRenderer multiple_chartRenderer;
	/**
	 * Points of (time in ms, active power in watts), trimmed from the left as the window slides.
	 */
	private TimeSeries activePowerTS;
	/**
	 * Stays null until generateChart runs after the first layout pass.
	 */
	private GraphicalView mChart;

	private int index;

	// progress dialog shown while the connection is being retried
	private ProgressDialog TCPThreadProgressDialog;

	/**
	 * Reassigned to new dialogs by several progress codes, so it always refers to the most
	 * recently built alert.
	 */
	private AlertDialog TCPThreadAlertDialog;

	/**
	 * The time the chart was built; normalDataUpdate resets it to the first data point if the
	 * series is still empty then.
	 */
	private long fragmentStartingTime;


	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a SmartPlugBaseActivity.
		ACT = (SmartPlugBaseActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lookup needs the service to be reachable through ACT already; if LIST_INDEX is
		// missing, Bundle.getInt gives 0 and the first pool entry is shown.
		super.onCreate(savedInstanceState);

		// Lookup device based on index from the bundle
		thisDevice = ACT.getService().devicePool.get(getArguments().getInt(
				LIST_INDEX));

		// Created once here and reused across retries, so normalDataUpdate can tell from isShowing
		// whether this is the first retry message.
		TCPThreadProgressDialog = new ProgressDialog(ACT);
		TCPThreadProgressDialog.setCancelable(false);
		TCPThreadProgressDialog.setCanceledOnTouchOutside(false);

		TCPThreadAlertDialog = new AlertDialog.Builder(ACT).create();

		DEBUG_CLASS = thisDevice.name + " DeviceDetailFragment";

		setHasOptionsMenu(true);

		// On: requires WiFi, then either starts the add flow when no host is known for the MAC, or
		// asks the service to open TCP to the stored address. Off: clears the thread's running
		// flag.
		connection_switch_listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				Log.e("Connection Switch Triggered", Boolean
						.toString(isChecked));
				// Is the toggle on?
				if (isChecked) {

					// check if wifi is connected, if yes, ask the service to start the TCP connection to the device
					if (ACT.connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
						// check if the device MAC is known (previously has host address):
						if (!thisDevice.knownHost()) // if not, we have no way of knowing which IP this device is located at, ask user to re-map
						{
							ACT.manual_add_device_and_execute(ACT, DeviceDetailFragment.this, thisDevice.name, null, thisDevice.getMAC());
						} else
							ACT.getService().executeServiceTCP(getCurrentDeviceIndex(), thisDevice.address);
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								ACT).create();
						alertDialog.setTitle("Please enable WiFi");
						alertDialog
								.setMessage("Make sure your Smart Plug is connected to the same 2.4GHz wifi network");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								"OK", (DialogInterface.OnClickListener) null);
						alertDialog.show();
						// Reverts the switch silently, so this listener does not run again for the
						// change.
						silentlySetConnectionSwitchCheck(false, true);
					}

				} else { // stop the TCP thread, disconnect device
					if (thisDevice.tt != null) // none before the device's first connection
						thisDevice.tt.flag_TCPRunning = false;
				}
			}
		};

		// Sends the two-byte command [1, 1] for on or [1, 0] for off when a thread exists and its
		// socket is open.
		device_on_off_listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (thisDevice.tt != null && !thisDevice.s.isClosed()) {
					// command structure: 1 for turn on/off
					// next byte for data
					// switch isChecked = true, turn on

					thisDevice.tt.bufferToSend = new byte[2];
					thisDevice.tt.bufferToSend[0] = 1;
					thisDevice.tt.bufferToSend[1] = (byte) (isChecked ? 1
							: 0);
					// The buffer is filled before the flag is raised, so the flag only goes up
					// once the command bytes are in place.
					thisDevice.tt.flag_SendText = true;
				} else {
					Toast.makeText(ACT, "Device Disconnected",
							Toast.LENGTH_SHORT).show();
					// Puts the switch back to where it was before the tap, since no command could
					// be sent.
					buttonView.setChecked(!isChecked);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		/*
		 * STATIC
		 * =========================================================================================
		 */
		View rootView = inflater.inflate(R.layout.fragment_device_detail,
				container, false);

		// device_name also supplies the text of the over-power warning in normalDataUpdate.
		device_name = (TextView) rootView.findViewById(R.id.device_name);
		device_name.setText(thisDevice.name);

		connection_switch = (Switch) rootView.findViewById(R.id.device_switch);

		device_on_off = (Switch) rootView.findViewById(R.id.device_on_off);
		// The on/off switch and the three action buttons stay disabled until a live socket is seen
		// in onResume or a socket-creation success arrives.
		device_on_off.setEnabled(false);

		deviceStatus = (TextView) rootView.findViewById(R.id.deviceStatus);

		timestamp = (TextView) rootView.findViewById(R.id.timestamp_value);
		power = (TextView) rootView.findViewById(R.id.power);

		averagePower = (TextView) rootView.findViewById(R.id.average_power);

		totalPower = (TextView) rootView.findViewById(R.id.totalPower);

		voltage = (TextView) rootView.findViewById(R.id.voltage);
		current = (TextView) rootView.findViewById(R.id.current);
		frequency = (TextView) rootView.findViewById(R.id.frequency);
		cos = (TextView) rootView.findViewById(R.id.COS);
		var = (TextView) rootView.findViewById(R.id.VAR);
		va = (TextView) rootView.findViewById(R.id.VA);
		currentThreshold = (TextView) rootView.findViewById(R.id.currentThreshold);
		updateInterval = (TextView) rootView.findViewById(R.id.update_interval);
		// Starts at "2", the same as the 2-second default the power saving dialog selects.
		updateInterval.setText("2");

		powerSaving = (TextView) rootView.findViewById(R.id.powerSaving);

		graphingArea = rootView.findViewById(R.id.graphing_area);

		button_clear_values = (Button) rootView.findViewById(R.id.button_clear_values);
		button_clear_values.setEnabled(false);

		button_set_threshold = (Button) rootView.findViewById(R.id.button_set_threshold);
		button_set_threshold.setEnabled(false);

		button_power_saving = (Button) rootView.findViewById(R.id.button_send_power_saving);
		button_power_saving.setEnabled(false);

		// Container into which generateChart appends the chart after removing graphingArea.
		linearLayout = (LinearLayout) rootView.findViewById(R.id.device_detail); // dynamically add chart here

		connection_switch.setOnCheckedChangeListener(connection_switch_listener);
		device_on_off.setOnCheckedChangeListener(device_on_off_listener);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(DEBUG_CLASS, "I'm finally here!");
	}

	@Override
	public void onResume(){
		super.onResume();

		// graphingArea has no height until it is laid out, and generateChart sizes the chart from
		// getHeight, so the chart is built from a global layout callback.
		final ViewTreeObserver observer = graphingArea.getViewTreeObserver();

		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so one layout pass builds one
				// chart; removeOnGlobalLayoutListener exists from API 16, and older versions use
				// the deprecated name.
				if(Build.VERSION.SDK_INT >= 16)
					observer.removeOnGlobalLayoutListener(this);
				else
					observer.removeGlobalOnLayoutListener(this);
				generateChart();
			}
		});

		// update static UI elements
		if (thisDevice.isSocketLive()) {
			deviceStatus.setText("Online (" + thisDevice.address + ")");
			deviceStatus.setTextColor(Color.BLUE);
			silentlySetConnectionSwitchCheck(true, true);

			// update button status
			button_clear_values.setEnabled(true);
			button_set_threshold.setEnabled(true);
			button_power_saving.setEnabled(true);

			// update on/off switch
			silentSetOnOffSwitchCheck(thisDevice.getData().device_on_off == 1, true);

			// "%,.2f" adds grouping separators and two decimals, so 1234.5 shows as "1,234.50" in
			// an English locale; cos gets three decimals instead.
			power.setText(String.format("%,.2f", thisDevice.getData().activePower));
			timestamp.setText(String.format("%d", thisDevice.getData().timestamp));
			totalPower.setText(String.format("%d", thisDevice.getData().totalPowerConsumption));
			voltage.setText(String.format("%,.2f", thisDevice.getData().voltage));
			current.setText(String.format("%,.2f", thisDevice.getData().current));
			frequency.setText(String.format("%,.2f", thisDevice.getData().frequency));
			cos.setText(String.format("%,.3f", thisDevice.getData().cos));
			var.setText(String.format("%,.2f", thisDevice.getData().var));
			va.setText(String.format("%,.2f", thisDevice.getData().va));
		} else
		{
			// Without a live socket, the last address is shown only when knownHost reports one.
			deviceStatus.setText(thisDevice.knownHost()? "Offline, last known host " + thisDevice.address:"Offline");
			deviceStatus.setTextColor(Color.RED);
		}

	}

	/**
	 * Rebuilds the series from the stored history, configures the renderers and swaps the
	 * placeholder view for the chart view.
	 */
	private void generateChart() {
		/*
		 * DYNAMIC
		 * ===================================================================================
		 */

		// Creating a TimeSeries
		activePowerTS = new TimeSeries("Active Power");
		fragmentStartingTime = System.currentTimeMillis();

		// Only history points newer than now minus GRAPH_INTERVAL go into the series; older ones
		// stay in the device history but are not drawn.
		if (thisDevice.getData().activePowerHistory.size() != 0) {
			// add the history points that fall within the last GRAPH_INTERVAL
			for (int i = 0; i < thisDevice.getData().activePowerHistory.size(); i++)
				if (thisDevice.getData().activePowerHistory.get(i).time > (fragmentStartingTime - GRAPH_INTERVAL))
					activePowerTS.add(thisDevice.getData().activePowerHistory.get(i).time,
														thisDevice.getData().activePowerHistory.get(i).value);
		}

		// Creating a XYMultipleSeriesDataset to hold the dataset
		multiple_datapoints = new XYMultipleSeriesDataset();

		// Only the first color is used, for the single active-power series.
		int[] colors = {Color.BLUE,  Color.GREEN,  Color.YELLOW,  Color.MAGENTA};

		// Creating a XYSeriesRenderer to customize the series
		chartRendererX = new XYSeriesRenderer();
		chartRendererX.setColor(colors[0]);

		XYSeriesRenderer.FillOutsideLine fill_X = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
		// Fill uses the same blue at alpha 15 of 255, a faint shade under the line.
		fill_X.setColor(Color.argb(15, Color.red(colors[0]), Color.green(colors[0]), Color.blue(colors[0])));
		chartRendererX.addFillOutsideLine(fill_X);
		// The line width is one eighth of the default text size.
		chartRendererX.setLineWidth(MainActivity.defaultTextSize / 8);
		multiple_datapoints.addSeries(activePowerTS);

		// Adding the series renderer to the XYMultipleSeriesRenderer
		multiple_chartRenderer = new XYMultipleSeriesRenderer();
		multiple_chartRenderer.addSeriesRenderer(chartRendererX);

		// Sets the default window [start, start + interval] and the y range 0 to 13, which stay in
		// place only when the series is empty.
		setChartSettings();

		if (activePowerTS.getItemCount() != 0) {
			// Uses history element 0 as the reference point. Example with now = 1,000,000 and
			// interval 300,000: a first time of 800,000 is above 700,000, giving the window
			// 800,000 to 1,100,000; a first time of 600,000 gives 700,000 to 1,000,000.
			long first_history_time = thisDevice.getData().activePowerHistory.get(0)
					.time;
			if (first_history_time > (fragmentStartingTime - GRAPH_INTERVAL)) {
				multiple_chartRenderer.setXAxisMin(first_history_time);
				multiple_chartRenderer.setXAxisMax(first_history_time
						+ GRAPH_INTERVAL);
			} else { // value drawing period: fragmentStartingTime - 5min -- fragmentStartingTime
						multiple_chartRenderer.setXAxisMin(fragmentStartingTime - GRAPH_INTERVAL);
						multiple_chartRenderer.setXAxisMax(fragmentStartingTime);
			}

			// The y axis is fitted only when the series has points; otherwise the 0 to 13 default
			// from setChartSettings remains.
			adjustGraphingAreaYAxis();
		}

		// Getting a Time Chart.
		mChart = ChartFactory.getTimeChartView(ACT,
				multiple_datapoints, multiple_chartRenderer, null);

		// Adding the Line Chart to the LinearLayout
		// create layout params that match the graphing area
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				graphingArea.getHeight(), 0);
		// margins in dp
		lp.setMargins(ACT.dp_to_pixel(16), ACT.dp_to_pixel(8),
				ACT.dp_to_pixel(16), ACT.dp_to_pixel(16));
		// The chart takes the placeholder's measured height and full width, with margins converted
		// from dp.
		mChart.setLayoutParams(lp);
		linearLayout.removeView(graphingArea);
		// addView appends the chart as the last child of linearLayout, not at the placeholder's
		// old position.
		linearLayout.addView(mChart);
	}

	/**
	 * Fixes titles, colors, label sizes and a non-interactive grid; axis ranges set here are
	 * defaults that generateChart and normalDataUpdate override.
	 */
	private void setChartSettings() {
		// This class manages all the renderers for a graph. Customizing the
		// graph
		multiple_chartRenderer.setChartTitle("Active Power History");
		multiple_chartRenderer.setChartTitleTextSize(MainActivity.defaultTextSize);
		multiple_chartRenderer.setXTitle("Time");
		multiple_chartRenderer.setYTitle("Current Power (W)");
		multiple_chartRenderer.setYAxisAlign(Paint.Align.RIGHT, 0);
		multiple_chartRenderer.setAxisTitleTextSize(MainActivity.defaultTextSize);
		multiple_chartRenderer.setGridColor(MainActivity.defaultTextColor);
		multiple_chartRenderer.setLabelsColor(MainActivity.defaultTextColor);
		multiple_chartRenderer.setMarginsColor(MainActivity.defaultTextColor);
		multiple_chartRenderer.setXLabelsColor(MainActivity.defaultTextColor);

		// Default window: five minutes forward from the build time.
		multiple_chartRenderer.setXAxisMin(fragmentStartingTime);
		multiple_chartRenderer.setXAxisMax(fragmentStartingTime + GRAPH_INTERVAL);
		multiple_chartRenderer.setYAxisMin(0);
		multiple_chartRenderer.setYAxisMax(13);

		multiple_chartRenderer.setYLabels(10);
		multiple_chartRenderer.setLabelsTextSize(MainActivity.defaultTextSize);
		multiple_chartRenderer.setYLabelsAlign(Paint.Align.LEFT);
		multiple_chartRenderer.setShowLegend(false);
		multiple_chartRenderer.setAntialiasing(false);

		// Pan and zoom are off in both axes, so the window moves only when code sets the axis
		// bounds.
		multiple_chartRenderer.setPanEnabled(false, false);
		multiple_chartRenderer.setZoomEnabled(false, false);
		multiple_chartRenderer.setShowGrid(true);
		multiple_chartRenderer.setApplyBackgroundColor(true);
		// This transparent margin color overrides the defaultTextColor set on the margins above,
		// because it is applied later.
		multiple_chartRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		multiple_chartRenderer.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	/**
	 * Sends the one-byte command [8] when a thread exists and its socket is open, and shows a
	 * toast either way.
	 */
	public void clearValueMethod(View v) {

		if (thisDevice.tt != null && !thisDevice.s.isClosed()) {
			// send a clear value request to device
			thisDevice.tt.bufferToSend = new byte[1];
			thisDevice.tt.bufferToSend[0] = 8;
			thisDevice.tt.flag_SendText = true;

			Toast.makeText(ACT, "Clearing Value Sent", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(ACT, "Device Disconnected",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a five-byte command: byte 0 is 2 and bytes 1 to 4 hold the threshold in little-endian
	 * order. Example: 300 (0x0000012C) is sent as [2, 0x2C, 0x01, 0x00, 0x00].
	 */
	public void setThresholdMethod(View v) {

		if (thisDevice.tt != null && !thisDevice.s.isClosed()) {

			// send a set threshold command to device
			thisDevice.tt.bufferToSend = new byte[5];
			thisDevice.tt.bufferToSend[0] = 2;

			final AlertDialog thresholdDialog = new AlertDialog.Builder(ACT)
					.create();
			thresholdDialog.setTitle("Set Power Threshold");
			// Set up the input
			final EditText userInput = new EditText(ACT);
			// A plain number input type without the signed flag, so the keyboard offers digits
			// only.
			userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			thresholdDialog.setView(userInput);

			thresholdDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int threshold;
							try {
								threshold = Integer.parseInt(userInput.getText()
										.toString());
							} catch (NumberFormatException e) { // an empty or too large number sends nothing
								return;
							}

							// Copies the four value bytes into positions 1 to 4, after the opcode.
							System.arraycopy(intToByteArray(threshold), 0, thisDevice.tt.bufferToSend, 1, 4);

							thisDevice.tt.flag_SendText = true;

							Toast.makeText(ACT, "Threshold Value Sent",
									Toast.LENGTH_SHORT).show();

							// The label shows the value sent, without waiting for any reply from
							// the device.
							thisDevice.currentThreshold = threshold; // update UI
							currentThreshold.setText(String.valueOf(thisDevice.currentThreshold));
						}
					});

			thresholdDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			thresholdDialog.setCanceledOnTouchOutside(false);
			thresholdDialog.setCancelable(true);
			thresholdDialog.show();
		} else
			Toast.makeText(ACT, "Device Disconnected",
					Toast.LENGTH_SHORT).show();
	}

	// little-endian: least significant byte first
	public static final byte[] intToByteArray(int value) {
		// Each shift moves the next byte into the low 8 bits, and the cast keeps only those bits:
		// 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
		return new byte[] { (byte) value, (byte) (value >>> 8),
				(byte) (value >>> 16), (byte) (value >>> 24) };
	}

	/**
	 * Opens a dialog whose OK handler sends the three-byte command [4, power-save flag, update
	 * interval in seconds].
	 */
	public void changePowerSavingMethod(View v) {

		if (thisDevice.tt != null && !thisDevice.s.isClosed()) {

			final AlertDialog PowerSavingDialog = new AlertDialog.Builder(
					ACT).create();

			View dialog_power_saving_view = ACT.getLayoutInflater().inflate(
					R.layout.dialog_power_saving, null);
			PowerSavingDialog.setTitle("Set Power Saving");

			PowerSavingDialog.setView(dialog_power_saving_view);

			PowerSavingDialog.setButton(
					AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The lookups work here because the dialog has been shown, so its
							// layout views exist.
							final CheckBox checkbox_power_saving = (CheckBox) PowerSavingDialog
									.findViewById(R.id.checkbox_power_saving);
							// Disabling the checkbox leaves its checked state as it is, and that
							// state is read just below.
							checkbox_power_saving.setEnabled(false);

							final Spinner spinner_update_interval = (Spinner) PowerSavingDialog
									.findViewById(R.id.spinner_update_interval);

							// send a set update interval command to device

							thisDevice.tt.bufferToSend = new byte[3];
							thisDevice.tt.bufferToSend[0] = 4;

							thisDevice.tt.bufferToSend[1] = (byte) (checkbox_power_saving
									.isChecked() ? 1 : 0);

							// Maps spinner positions 0 to 6 to 1, 2, 5, 10, 15, 30 and 60 seconds;
							// any other position sends 2, and 60 fits in a signed byte.
							switch (spinner_update_interval
									.getSelectedItemPosition()) {
							case 0: // 1sec
								thisDevice.tt.bufferToSend[2] = 1;
								break;
							case 1: // 2 secs
								thisDevice.tt.bufferToSend[2] = 2;
								break;
							case 2: // 5secs
								thisDevice.tt.bufferToSend[2] = 5;
								break;
							case 3: // 10secs
								thisDevice.tt.bufferToSend[2] = 10;
								break;
							case 4: // 15secs
								thisDevice.tt.bufferToSend[2] = 15;
								break;
							case 5: // 30secs
								thisDevice.tt.bufferToSend[2] = 30;
								break;
							case 6: // 1min
								thisDevice.tt.bufferToSend[2] = 60;
								break;
							default: // 2 secs
								thisDevice.tt.bufferToSend[2] = 2;
							}

							thisDevice.tt.flag_SendText = true;
						}
					});

			PowerSavingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			PowerSavingDialog.setCancelable(true);
			PowerSavingDialog.show();

			// The lookup comes after show(), because an AlertDialog's views exist only once the
			// dialog has been created.
			Spinner spinner_update_interval = (Spinner) PowerSavingDialog
					.findViewById(R.id.spinner_update_interval);

			// Position 1 matches the 2-second case in the OK handler.
			spinner_update_interval.setSelection(1); // default 2 sec

			// while the dialog is open, the spinner is enabled only with power saving checked
			((CheckBox) PowerSavingDialog.findViewById(R.id.checkbox_power_saving))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							spinner_update_interval
									.setEnabled(isChecked);
						}
					});
		} else
			Toast.makeText(ACT, "Device Disconnected",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Recomputed from the pool on every call, so the result follows the device's current position
	 * in devicePool.
	 */
	public int getCurrentDeviceIndex() {
		return ACT.getService().devicePool.indexOf(thisDevice);
	}

	public Device getCurrentDevice() {
		return thisDevice;
	}

	/**
	 * The device's MAC serves as this fragment's identifier.
	 */
	public String getID() {
		return thisDevice.getMAC();
	}

	/**
	 * Dispatches on the progress code: readings and chart for normal data, switch and label
	 * updates for status codes, and dialogs for connection events. Codes not listed fall through
	 * the switch and are ignored.
	 */
	public void normalDataUpdate(int progress, long dataReceivedTime, int retry) {

		switch (progress) {
			case SmartPlugServiceTCPThread.GUI_UPDATE_NORMAL:
				// update device status:
				power.setText(String.format("%,.2f", thisDevice.getData().activePower));

				timestamp.setText(String.format("%d", thisDevice.getData().timestamp));
				totalPower.setText(String.format("%d", thisDevice.getData().totalPowerConsumption));

				voltage.setText(String.format("%,.2f", thisDevice.getData().voltage));
				current.setText(String.format("%,.2f", thisDevice.getData().current));
				frequency.setText(String.format("%,.2f", thisDevice.getData().frequency));
				cos.setText(String.format("%,.3f", thisDevice.getData().cos));
				var.setText(String.format("%,.2f", thisDevice.getData().var));
				va.setText(String.format("%,.2f", thisDevice.getData().va));
				// update power usage
				if (activePowerTS.getItemCount() == 0) {
					multiple_chartRenderer.setXAxisMin(dataReceivedTime);
					multiple_chartRenderer.setXAxisMax(dataReceivedTime
							+ GRAPH_INTERVAL);
					fragmentStartingTime = dataReceivedTime;
				}
				// A point past the right edge slides the window to end at that point. Example:
				// window 0 to 300,000 with a new point at 310,000 becomes 10,000 to 310,000, and a
				// first point at 5,000 is removed; at most one point is removed per update.
				if (dataReceivedTime > multiple_chartRenderer.getXAxisMax()) {

					multiple_chartRenderer.setXAxisMin(dataReceivedTime
							- GRAPH_INTERVAL);
					multiple_chartRenderer.setXAxisMax(dataReceivedTime);
					if (activePowerTS.getItemCount() > 0
							&& dataReceivedTime - GRAPH_INTERVAL > activePowerTS
							.getX(0)) {
						activePowerTS.remove(0);
					}
				}

				activePowerTS.add(dataReceivedTime, thisDevice.getData().activePower);

				// The y axis is refitted after every point, so the scale follows the visible min
				// and max.
				adjustGraphingAreaYAxis();
				// chart refresh:
				if (mChart != null)
					mChart.repaint();
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_DEVICE_ON_OFF: {
				Toast.makeText(
						ACT,
						"Notification: Device Turned "
								+ (thisDevice
								.getData().device_on_off == 1 ? "On"
								: "Off"), Toast.LENGTH_SHORT)
						.show();
				// Updates the switch without firing its listener, so the device's own change is
				// not sent back to it.
				silentSetOnOffSwitchCheck(thisDevice.getData().device_on_off == 1, true);
			}
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_POWER_SAVING_STATUS: {
				Toast.makeText(
						ACT,
						"Power saving "
								+ (thisDevice
								.getData().power_save_on_off == 0 ? "disabled"
								: "enabled") + "\nUpdate Interval: "
								+ String.valueOf(thisDevice
								.getData().update_interval),
						Toast.LENGTH_SHORT).show();

				// update_interval is shown as received, in the same units as the dialog's seconds.
				updateInterval.setText(String.valueOf(thisDevice.getData().update_interval));

				// update the power saving status
				if (thisDevice.getData().power_save_on_off == 1) {
					powerSaving.setText("Enabled");
					powerSaving.setTextColor(Color.BLUE);
				} else
				{
					powerSaving.setText("Disabled");
					powerSaving.setTextColor(Color.RED);
				}
			}
				break;
			case SmartPlugServiceTCPThread.GUI_UPDATE_SOCKET_CREATION_ERROR:
				// The first retry message builds and shows the dialog with its Cancel button;
				// later retries only change the message, for example "retry 2/" followed by
				// CONNECTION_RETRY.
				if(!TCPThreadProgressDialog.isShowing()) { // only does it the first time
					TCPThreadProgressDialog.setTitle("Connecting...");
					TCPThreadProgressDialog.setMessage("Socket creation timeout, retry " + retry + "/" + SmartPlugServiceTCPThread.CONNECTION_RETRY);
					TCPThreadProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling clears the thread's running flag and turns the connection
							// switch off silently.
							thisDevice.tt.flag_TCPRunning = false;
							silentlySetConnectionSwitchCheck(false, true);
						}
					});
					TCPThreadProgressDialog.show();
				}else
					TCPThreadProgressDialog.setMessage("Socket creation timeout, retry " + retry + "/" + SmartPlugServiceTCPThread.CONNECTION_RETRY);
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_SOCKET_CREATION_SUCCESS:

				// On success both connection dialogs are closed and every control that needs a
				// socket is enabled.
				if(TCPThreadAlertDialog.isShowing())
					TCPThreadAlertDialog.dismiss();

				if(TCPThreadProgressDialog.isShowing())
					TCPThreadProgressDialog.dismiss();

				button_clear_values.setEnabled(true);
				button_set_threshold.setEnabled(true);
				device_on_off.setEnabled(true);
				silentlySetConnectionSwitchCheck(true, true);
				button_power_saving.setEnabled(true);
				deviceStatus.setText("Online (" + thisDevice.address + ")");
				deviceStatus.setTextColor(Color.BLUE);
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_CANNOT_CREATE_SOCKET:
				// The alert dialog showing is dismissed, and a new one is built: a dialog shown once
				// keeps the message and buttons that it was first shown with.
				if(TCPThreadAlertDialog.isShowing())
					TCPThreadAlertDialog.dismiss();

				if(TCPThreadProgressDialog.isShowing())
					TCPThreadProgressDialog.dismiss();

				TCPThreadAlertDialog = new AlertDialog.Builder(ACT).create();
				TCPThreadAlertDialog.setTitle("Connection Error");
				TCPThreadAlertDialog.setMessage("Cannot establish connection, please make sure your Smart Plug Device is plugged in.");
				TCPThreadAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				// Prompts for another address and passes the raw text to executeServiceTCP for
				// this device's current pool index.
				TCPThreadAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Retry with a different address", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final AlertDialog TCPErrorAlertDialog = new AlertDialog.Builder(ACT).create();
						TCPErrorAlertDialog.setTitle("New Address");
						final EditText userInput = new EditText(ACT.getService());
						userInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						TCPErrorAlertDialog.setView(userInput);
						TCPErrorAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ACT.getService().executeServiceTCP(getCurrentDeviceIndex(), userInput.getText().toString());
									}
								});

						TCPErrorAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						TCPErrorAlertDialog.show();
					}
				});

				TCPThreadAlertDialog.show();
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_DEVICE_DISCONNECTED:
				// The previous alert is replaced without dismissing it first.
				TCPThreadAlertDialog = new AlertDialog.Builder(ACT).create();
				TCPThreadAlertDialog.setTitle("No more data received");
				TCPThreadAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				TCPThreadAlertDialog.show();
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_DATA_READ_TIMEOUT:
				// The timeout text is put in the power field in place of a reading.
				power.setText("data read timeout");
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_OVER_POWER: {
				// As with the connection error, the alert showing is dismissed and a new one built.
				if(TCPThreadAlertDialog.isShowing())
					TCPThreadAlertDialog.dismiss();
				TCPThreadAlertDialog = new AlertDialog.Builder(ACT).create();
				TCPThreadAlertDialog.setTitle("WARNING: Over Power Consumption");
				TCPThreadAlertDialog.setMessage("It seems like <" + device_name.getText().toString() + "> is overdrawing power, please check.");
				TCPThreadAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				TCPThreadAlertDialog.show();
			}
				break;

			case SmartPlugServiceTCPThread.GUI_UPDATE_HOURLY_AVERAGE_POWER: {
				// There is no break here: control falls through into the -5 case, which only
				// breaks.
				averagePower.setText(String.valueOf(thisDevice.getData().hourly_average_power));
			}

			case -5:

				break;
		}
	}

	// fits the Y-axis range to the min/max of the series, with some headroom
	private void adjustGraphingAreaYAxis() {
		// Examples: every point at 20 gives 10 to 30; 20 to 60 gives a difference of 40, so 10 to
		// 70; 5 to 9 gives 0 to 10; 1 to 2 gives a max of 2.25, raised to 5, with a min of 0.
		double yMax = activePowerTS.getMaxY();
		double yMin = activePowerTS.getMinY();

		double difference = yMax - yMin;

		// A spread under 0.0001 counts as a flat series and gets a fixed margin of 10 above and
		// below, with the floor kept at 0.
		if (Math.abs(difference) < 0.0001) {
			// which means the difference is 0
			yMax += 10;

			if (yMin < 10)
				yMin = 0;
			else
				yMin -= 10;
		} else {
			yMax += difference / 4;

			if (yMax < 5)
				yMax = 5;

			if (yMin < 10)
				yMin = 0;
			else
				yMin -= difference / 4;
		}

		multiple_chartRenderer.setYAxisMax(yMax);
		multiple_chartRenderer.setYAxisMin(yMin);

		// Margins are in achartengine's top, left, bottom, right order; the int cast applies
		// before multiplying, so a text size of 15.5 gives 30 and 60.
		multiple_chartRenderer.setMargins(new int[]{(int) MainActivity.defaultTextSize * 2, 0,
				(int) MainActivity.defaultTextSize * 2, (int) MainActivity.defaultTextSize * 4});
	}

	/**
	 * Puts the screen in the offline state: red status, connection switch off but still enabled
	 * for a reconnect, and all socket-dependent controls disabled.
	 */
	public void threadFinishUpdate() {

		if (thisDevice.address != null)
			deviceStatus.setText(String.format("Offline, last known host %s",
					thisDevice.last_known_host));
		else
			deviceStatus.setText("Offline");
		deviceStatus.setTextColor(Color.RED);
		silentlySetConnectionSwitchCheck(false, true);

		button_clear_values.setEnabled(false);
		button_set_threshold.setEnabled(false);
		device_on_off.setEnabled(false);
		button_power_saving.setEnabled(false);
	}

	/**
	 * Used whenever code, not the user, changes the connection switch; enable sets whether the
	 * user can still toggle it.
	 */
	public void silentlySetConnectionSwitchCheck(boolean check, boolean enable)
	{
		// we have to set it <null> first, or the event will occur otherwise
		connection_switch.setOnCheckedChangeListener(null);
		connection_switch.setChecked(check);
		connection_switch.setEnabled(enable);
		connection_switch.setOnCheckedChangeListener(connection_switch_listener);
	}

	/**
	 * Same pattern for the on/off switch, used when the state comes from the device or from
	 * onResume.
	 */
	public void silentSetOnOffSwitchCheck(boolean check, boolean enable)
	{
		// we have to set it <null> first, or the event will occur otherwise
		device_on_off.setOnCheckedChangeListener(null);
		device_on_off.setChecked(check);
		device_on_off.setEnabled(enable);
		device_on_off.setOnCheckedChangeListener(device_on_off_listener);
	}
}
