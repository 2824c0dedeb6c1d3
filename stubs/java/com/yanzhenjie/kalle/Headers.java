package com.yanzhenjie.kalle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kalle's Headers: name and value pairs sent with a request.
 */
public class Headers {
    final List<String[]> values = new ArrayList<>();

    public void add(String name, String value) {
        values.add(new String[]{name, value});
    }
}
