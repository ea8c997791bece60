/*
 * Stand-in for the hot-fix library's marker class (com.ylwl.fixpatch, not served by any registry). The
 * project only names AntilazyLoad.class in branches that never run, so it is an empty class.
 */
package com.ylwl.fixpatch;

public class AntilazyLoad {
}
