package com.velvaza.model.policypackage;

import java.util.ArrayList;
import java.util.List;

public class GenericListObject<T> {
    ArrayList<MyObjectClass> objectslist = null;

    /**
     * Items are appended in order, each tagged with dataType. The list is created lazily, so
     * inserting only empty lists leaves getGenericObjList() returning null.
     */
    public void insert(int dataType, List<T> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
        if (objectslist == null) {
            objectslist = new ArrayList<MyObjectClass>();
        }
        MyObjectClass object = new MyObjectClass();
        object.setDataType(dataType);
        object.setObject(itemList.get(i));
        objectslist.add(object);
        }
    }

    public ArrayList<MyObjectClass> getGenericObjList(){
        return  objectslist;
    }
}
