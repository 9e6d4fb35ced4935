/*
 * Declares a package-private interface that only holds constants: a long set of int codes, one
 * literal string and one storage path. A class that implements the interface inherits all of them
 * as bare names. Several codes share a value, so a lookup by value cannot tell those names apart.
 */
package com.baidu.location;

import android.os.Environment;

interface d {

  public static final int A = 62;
  public static final int B = 91;
  public static final int C_2 = 71;
  public static final int D = 41;
  public static final int E = 81;
  public static final int F = 56;
  public static final int G_2 = 54;
  public static final int H_2 = 301;
  public static final int I = 55;
  public static final int J = 51;
  public static final int K = 53;
  public static final int L_2 = 13;
  public static final int M_2 = 12000;
  public static final int N_2 = 22;
  public static final int O = 65;
  public static final int Q = 207;
  public static final int R_2 = 21;
  public static final int S_2 = 1;
  public static final int T = 61;
  public static final int U_2 = 64;
  public static final int V_2 = 5120;
  public static final int W_2 = 205;
  public static final int X_2 = 11;
  public static final int b = 43;
  public static final int byte_ = 203;
  public static final int c = 26;
  public static final int case_ = 25;
  public static final int char_ = 2;
  public static final int d = 12;
  public static final int e_2 = 14;
  public static final int else_ = 111;
  public static final int f_2 = 202;
  public static final int g = 24;
  public static final int goto_ = 208;
  public static final int h_2 = 204;
  public static final int i_2 = 209;
  public static final int j_2 = 0;
  public static final int k_2 = 42;
  public static final int l_2 = 52;
  public static final int long_ = 92;
  public static final int m = 110;
  public static final int n = 31;
  public static final String o_2 = "baidu_location_service";
  public static final int p_2 = 206;
  public static final int q = 3;
  public static final int r_2 = 101;
  public static final int s_2 = 57;
  public static final int t = 28;
  public static final int u = 23;
  public static final int v_2 = 27;
  /**
   * Same value as S_2 above (both 1).
   */
  public static final int void_ = 1;
  public static final int w_2 = 15;
  public static final int x_4 = 4;
  public static final int y_4 = 63;
  public static final int z = 201;
  /**
   * Unlike the other fields this is not a compile-time constant. It is computed once, when the
   * interface is first initialized, from the external storage path at that moment, and it is not
   * refreshed if storage changes later.
   */
  public static final String P_2 =
      Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";

}
