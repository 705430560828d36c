/*
 * A marker event with no data for a back press.
 */
package com.allavo.events;

public class OnBackPressedEvent
{
    public OnBackPressedEvent()
    {
    }
}
