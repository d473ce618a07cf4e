/*
 * Holds a selected turno number together with the spostaSlitta flag; it is a plain mutable pair
 * with getters and setters.
 */
package it.obvedor.wycash.models;

public class SpostaTurnoItem {
	private int selectedTurno;
	private boolean spostaSlitta;

	public SpostaTurnoItem(int selectedTurno, boolean spostaSlitta) {
		this.selectedTurno = selectedTurno;
		this.spostaSlitta = spostaSlitta;
	}

	public int getSelectedTurno() {
		return selectedTurno;
	}

	public void setSelectedTurno(int selectedTurno) {
		this.selectedTurno = selectedTurno;
	}

	public boolean isSpostaSlitta() {
		return spostaSlitta;
	}

	public void setSpostaSlitta(boolean spostaSlitta) {
		this.spostaSlitta = spostaSlitta;
	}
}
