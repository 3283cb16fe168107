// Stand-in for the tooltip library's click callback (com.tooltip), as list uses it.
package com.tooltip;

public interface OnClickListener {
    void onClick(Tooltip tooltip);
}
