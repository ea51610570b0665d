package com.belrero.gst.model;

/**
 * 车队成员 (同 TeammateMDL)
 */
public class CarTeamMateMDL extends TeammateMDL {
}
