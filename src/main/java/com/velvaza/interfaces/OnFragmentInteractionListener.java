/*
 * Single callback that passes any object together with a string type tag.
 */
package com.velvaza.interfaces;

public interface OnFragmentInteractionListener {

    public void onFragmentInteraction(Object data, String type);

}
