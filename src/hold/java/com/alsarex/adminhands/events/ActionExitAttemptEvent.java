package com.alsarex.adminhands.events;

//Object-free event "ActionExitAttemptEvent"
public class ActionExitAttemptEvent {
}
