/*
 * Lists the seven lifecycle states an operation can be in.
 */
package com.adobe.dps.contentviewer.library.operation;

public enum OperationState
{
	INITIALIZED, PAUSED, ACTIVE, COMPLETED, FAILED, CANCELLED, SUSPENDED
}
