// Stand-in for the Umeng update check's answer (no Umeng update jar is served); the stand-in never
// offers an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
