/*
 * Request type extending JuanReqData that carries three strings, restart, timer and slient. All
 * three are null until their setters are called, since none has an initializer.
 */
package com.velritix.family.model;

import com.velritix.family.model.data.JuanReqData;

public class RestartMasterData extends JuanReqData {

	private String restart;
	private String timer;
	private String slient;

	public String getRestart() {
		return restart;
	}

	public void setRestart(String restart) {
		this.restart = restart;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getSlient() {
		return slient;
	}

	public void setSlient(String slient) {
		this.slient = slient;
	}

	private static final long serialVersionUID = 1L;

}
