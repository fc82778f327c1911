/*
 * Runs the in-race sailing screen as an OpenGL view driven by AWT input. The first display call
 * builds the terrain, forest, water, HUD, the boats for local and remote players, the race and the
 * camera. Every later call steps physics and controls, renders a mirrored reflection pass and an
 * optional refraction pass into the water textures, draws the clipped world, the water and the
 * HUD, and then paces the frame. Key and wheel listeners only set flags or toggle state that the
 * next frame reads. Shared state lives in the session singleton, which supplies the network
 * client, the server and the race; leaving the race releases the water and returns to the main
 * menu.
 */
package game;

import game.net.Client;
import game.net.Player;
import game.net.Server;
import game.net.SpatialInfo;
import game.net.signals.TextMessage;
import game.shaders.Water;
import game.utils.GLUtils;
import game.utils.Settings;
import game.vecmath.Frustum;
import game.vecmath.Vec3;
import game.vecmath.VecMath;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;

import javax.media.opengl.DebugGL;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLException;

public class SailingView implements GameView
{
  /**
   * When true, init wraps the context in DebugGL, which checks for GL errors after each call.
   */
  private boolean debug = true; // dev debug

  private GL gl;
  /**
   * Window size from reshape; it is zero until the first reshape and is used for the main
   * viewport, the cameras and the HUD.
   */
  private int ww,hh;
  /**
   * Static switches toggled by F3 and F4: forcedDrive moves the local boat directly instead of
   * through sail and rudder, and applyForces lets the computed forces move the local boat.
   */
  static boolean forcedDrive=false,applyForces=true;

  private Boat boat;
  private Settings settings = Settings.getInstance();
  private GameMap current_map = MapLoader.getInstance().getSelectedMap();
  private Race race;
  private Light light = new Light();

  private SkyBox skybox;
  private Forest forest;
  private Terrain terrain;
  private HUD hud;
  private Water water;
  private TurnpointModel tp_model;

  private Console console;
  private boolean drawConsole = false;

  private AbstractCamera camera;
  /**
   * Camera ids run from 1 to cams and switchCamera cycles them in order; cam selects both the
   * camera class and which control handler runs.
   */
  private int CAM_BOAT = 1;
  private int CAM_ROTATING = 2;
  private int CAM_BIRD = 3;
  private int cams=3,cam=CAM_BOAT;

  /**
   * Only keeps the context and makes the console, leaving the scene to load on the first display
   * call, where the console reports each step.
   */
  public void init(GLAutoDrawable drawable)
  {
    if (debug)
    {
      // enable debug logging using DebugGL
      drawable.setGL(new DebugGL(drawable.getGL()));
    }

    gl = drawable.getGL();

    // Throws GLException if an error is already pending before anything has been built.
    checkGLError(gl);

    this.console = new Console(0, 0, drawable);
  }

  /**
   * Builds the scene objects in a fixed order: the forest needs the terrain, the HUD needs the
   * terrain heightmap and the water level, all boats share one BoatModel, the race needs the local
   * boat and the client, and resetCamera needs the HUD. Any Exception or Error here prints its
   * trace and ends the process with -1.
   */
  private void load(GLAutoDrawable drawable)
  {
    printVersionInfo(gl,this.console);

    console.setClear(true);
    console.message("Loading...");
    // Start time for the load duration printed at the end, which is truncated to whole seconds.
    long t0 = System.currentTimeMillis();

    gl.glClearDepth(1.0f); // Depth Buffer Setup
    gl.glDepthFunc(GL.GL_LEQUAL); // The Type Of Depth Testing (Less Or Equal)
    gl.glEnable(GL.GL_CULL_FACE);
    gl.glShadeModel(GL.GL_SMOOTH); // Select Smooth Shading
    gl.glEnable(GL.GL_BLEND);

    gl.glEnable(gl.GL_FOG); // Enable Fog
    gl.glFogi(gl.GL_FOG_MODE, gl.GL_EXP); // Exponential Fog Fade
    gl.glFogf(gl.GL_FOG_DENSITY, 0.003f); // Set The Fog Density
    gl.glFogf(gl.GL_FOG_START, 10.0f); // Set The Fog Start (Least Distance)
    gl.glFogf(gl.GL_FOG_END, 100.0f); // Set The Fog End (Greatest Distance)
    float[] fog_color = new float[]{0.7f, 0.7f, 0.6f, 1f};
    gl.glFogfv(gl.GL_FOG_COLOR, fog_color, 0);

    gl.glLightfv(gl.GL_LIGHT0, gl.GL_AMBIENT, light.ambient, 0);
    gl.glLightfv(gl.GL_LIGHT0, gl.GL_DIFFUSE, light.diffuse, 0); // Setup The Diffuse Light
    gl.glLightfv(gl.GL_LIGHT0, gl.GL_SPECULAR, light.specular, 0); // Setup The Specular Light
    gl.glLightfv(gl.GL_LIGHT0, gl.GL_POSITION, light.position, 0); // Position The Light
    gl.glEnable(gl.GL_LIGHT0); // Enable Light One

    gl.glEnable(GL.GL_LIGHTING);
    gl.glEnable(GL.GL_DEPTH_TEST);
    gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
    // enable separate spec color for textures
    gl.glLightModeli(gl.GL_LIGHT_MODEL_COLOR_CONTROL, gl.GL_SEPARATE_SPECULAR_COLOR);
    // perspective textures
    gl.glHint(gl.GL_PERSPECTIVE_CORRECTION_HINT, gl.GL_NICEST);
    // rescale normals
    gl.glEnable(gl.GL_RESCALE_NORMAL);

    try
    {
      console.message("Terrain");
      this.terrain = new Terrain(gl,this.current_map,this.console);

      console.message("Forest");
      this.forest = new Forest(this.terrain,gl,this.current_map.sealevel,1.0,this.console);

      console.message("Water");
      this.water = new Water(gl,(float)this.current_map.size,(float)this.current_map.sealevel,this.console);
      // Water level converted into heightmap units by dividing by the map's height scale, for the
      // HUD map.
      float ws = (float)(this.water.getHeight()/this.current_map.height_scale);

      console.message("Hud");
      this.hud = new HUD(ww,hh,gl,this.terrain.getHeightMap(),ws);
      Session.getInstance().setMessageStore(this.hud.getMessageStore());

      Client client = Session.getInstance().getNetClient();

      console.message("Models");
      BoatModel model = new BoatModel(gl);
      this.boat = new Boat(client.getSpatialInfo(),gl,this.current_map,model);
      // init boats for other players
      Player[] players = client.getPlayers();
      // Each remote player's spatial state is cleared and gets its own Boat bound to that state,
      // while all boats share the one model.
      for (int i=0;i<players.length;i++)
      {
        Player p = players[i];
        p.getSpatialInfo().reset();
        p.setBoat(new Boat(p.getSpatialInfo(),gl,this.current_map,model));
      }
      this.tp_model = new TurnpointModel(gl);

      // race management
      this.race = new Race(2,current_map,this.boat,client);
      Session.getInstance().setRace(this.race);

      this.hud.setRace(this.race);

      // The local spatial state is cleared before setStartupLocations places every boat on the
      // start line.
      client.getSpatialInfo().reset();
      this.setStartupLocations();

      console.message("Sky");
      this.skybox = new SkyBox();

      console.message("Loaded in "+(System.currentTimeMillis()-t0)/1000L+" s");
      console.setClear(false);

      // The first camera is built here because resetCamera also resizes the HUD, which exists only
      // from this point on.
      resetCamera();
      checkGLError(gl);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.out);
      System.exit(-1);
    }
    catch (Error e)
    {
      e.printStackTrace(System.out);
      System.exit(-1);
    }
  }

  /**
   * Writes JVM, OS, OpenGL driver and JOGL package details to the console; a failure in the
   * package lookup only prints a trace, so loading continues.
   */
  private void printVersionInfo(GL gl,Console console)
  {
    console.message("JVM: "+System.getProperty("java.version")+" "+System.getProperty("java.vendor"));
    console.message("OS: "+System.getProperty("os.name")+" "+System.getProperty("os.arch")+" "+System.getProperty("os.version"));
    console.message("OPENGL DRIVER INFORMATION");
    console.message("    Version: "+gl.glGetString(gl.GL_VERSION));
    console.message("    Renderer: "+gl.glGetString(gl.GL_RENDERER));
    console.message("    Vendor: "+gl.glGetString(gl.GL_VENDOR));
    console.message("PACKAGE javax.media.opengl INFORMATION");
    try
    {
      Package p = Class.forName("javax.media.opengl.GL").getPackage();
      // getPackage can return null, and the manifest fields can be null when the jar carries no
      // version information.
      if (p==null)
      {
        console.message("    WARNING: Package.getPackage()is null");
      }else
      {
        console.message("    Version: "+p.getImplementationVersion());
        console.message("    Spec: "+p.getSpecificationTitle());
        console.message("    Vendor: "+p.getImplementationVendor());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Lines the boats up side by side on the start line. The keys are address hash codes in a
   * TreeMap, so slot order is ascending hash code rather than player list order, and equal keys
   * keep only the boat put last.
   */
  private void setStartupLocations() throws Exception
  {
    Map boats = new TreeMap();
    // put local boat(s)
    boats.put(new Integer(InetAddress.getLocalHost().hashCode()),this.boat);
    // put boat for each remote player
    Client client = Session.getInstance().getNetClient();
    Player[] players = client.getPlayers();
    for (int i=0;i<players.length;i++)
    {
      Player p = players[i];
      boats.put(new Integer(p.getAddress().hashCode()),p.getBoat());
    }
    float start_dir = VecMath.normalizeAngle(this.current_map.startpoint_direction);
    double dist = 5;
    // Offset between neighbouring boats, 5 units along the heading turned 90 degrees back. For a
    // heading of 90 degrees, dx is 5 and dz is 0, so boats sit at startpoint_x, +5 and +10 with
    // the same z.
    double dx = dist*Math.cos(Math.toRadians(start_dir-90));
    double dz = dist*Math.sin(Math.toRadians(start_dir-90));
    Boat[] array_boats = (Boat[])boats.values().toArray(new Boat[0]);
    for (int i=0;i<array_boats.length;i++)
    {
      SpatialInfo loc = array_boats[i].getLocation();
      loc.reset();
      loc.boat_location[0] = (float)(this.current_map.startpoint_x+i*dx);
      loc.boat_location[2] = (float)(this.current_map.startpoint_z+i*dz);
      loc.boat_angle = start_dir;
      array_boats[i].savePrevLocation();
    }

    // Only a boat camera tracks heading, so it is turned to the start heading in radians.
    if (this.camera instanceof BoatCamera)
    {
      ((BoatCamera)this.camera).reset((float)Math.toRadians(start_dir));
    }
  }

  /**
   * Stores the new size in the view and in the shared settings; the camera is rebuilt only after
   * loading, because before then the HUD does not exist.
   */
  public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
  {
    ww = width;
    hh = height;

    this.console.resize(width, height);

    settings.setWidth(width);
    settings.setHeight(height);
    if (this.loaded)
    {
      resetCamera();
    }
  }

  /**
   * Replaces the camera with a new object for the current cam id, so a far-plane or zoom change on
   * the old one is dropped; the boat camera is also turned to the start heading.
   */
  private void resetCamera()
  {
    if (cam==CAM_BOAT)
    {
      this.camera = new BoatCamera(ww,hh,this.gl,this.console);
      float start_dir = VecMath.normalizeAngle(this.current_map.startpoint_direction);
      ((BoatCamera)this.camera).reset((float)Math.toRadians(start_dir));
    }
    else if (cam==this.CAM_ROTATING)
    {
      this.camera = new RotatingCamera(ww,hh,this.gl,this.console);
    }
    else if (cam==this.CAM_BIRD)
    {
      this.camera = new BirdCamera(ww,hh,this.gl,this.console);
    }
    this.hud.setWindowSize(ww,hh);
  }

  private void switchCamera()
  {
    // Example: cam 3 advances to 4, which exceeds cams, and wraps to CAM_BOAT.
    cam++;
    if (cam>cams)
    {
      cam=CAM_BOAT;
    }
    resetCamera();
  }

  /**
   * Applies the current camera's view transform to the modelview matrix; display calls it once per
   * frame, and the reflection, refraction and main passes all reuse it.
   */
  private void cameraTransform()
  {
     if (cam==CAM_BOAT)
    {
      Client client = Session.getInstance().getNetClient();
      ((BoatCamera)this.camera).lookAt(client.getSpatialInfo(),this.water.getHeight());
    }
    else if (cam==this.CAM_BIRD)
    {
      ((BirdCamera)this.camera).fly(this.water.getHeight(),this.terrain);
    }
    else if (cam==this.CAM_ROTATING)
    {
      ((RotatingCamera)this.camera).rotate((float)this.current_map.size/3,this.water.getHeight(),this.terrain,13);
    }
  }

  /**
   * Steps the simulation once per frame before input is read: forces for the local boat, forces
   * and motion for each remote boat that is sailing, then the race logic.
   */
  private void physics()
  {
    // calc forces for local player
    this.boat.calcForces();
    // With applyForces off (F4), the local boat's forces are still computed but not applied.
    if (applyForces)
    {
      this.boat.applyForces();
    }
    // update boat location for remote players
    Player[] players = Session.getInstance().getNetClient().getPlayers();
    for (int i=0;i<players.length;i++)
    {
      Player p = players[i];
      // Remote players are simulated and drawn only while sailing.
      if (p.getState()==Player.STATE_SAILING)
      {
        Boat b = p.getBoat();
        b.calcForces();
        b.applyForces();
      }
    }
    // game logic
    if (this.race!=null)
    {
      this.race.frame();
    }
  }

  /**
   * Only the boat camera steers the boat and only the bird camera flies; the rotating camera
   * ignores the arrow keys.
   */
  private void controls()
  {
    Client client = Session.getInstance().getNetClient();
    if (cam==CAM_BOAT)
    {
      if (forcedDrive)
      {
        debugDrive(client.getSpatialInfo());
      }else
      {
        useControls(client.getSpatialInfo());
      }
    }
    else if (cam==CAM_BIRD)
    {
      flyBird();
    }
  }

  /**
   * Runs after the frame is drawn: it draws debug bounding volumes over the scene, then leaves the
   * race when the session stops sailing or when Escape has set switchView.
   */
  private void postControls()
  {
    Frustum frustum = this.camera.getFrustum();
    // render volumes
    if (debug_forest)
    {
      this.forest.drawVolumes(gl,frustum,ww,hh);
    }
    if (debug_terrain)
    {
      this.terrain.drawVolumes(gl,frustum,ww,hh);
    }
    // game is over ?
    if (!Session.getInstance().isSailing())
    {
      this.switchView = true;
    }
    if (this.switchView)
    {
      this.switchView = false;
      this.releaseResources();
      ViewManager.getInstance().viewMainMenu();
    }
  }

  /**
   * A host with a running server ends sailing through the server; otherwise the local session ends
   * and the network client exits.
   */
  private void releaseResources()
  {
    this.water.dispose(gl);
    Server server = Session.getInstance().getNetServer();
    if (server!=null && server.isRunning())
    {
      server.endSailing();
    }else
    {
      Session.getInstance().sailingEnds();
      Session.getInstance().getNetClient().exit();
    }
  }

  /**
   * Set after the first display call has loaded the scene; until then reshape skips resetCamera.
   */
  boolean loaded = false;

  /**
   * The first call only clears the screen and loads, returning without drawing the scene. Later
   * calls keep a fixed order: simulate and read input, render reflection and refraction into
   * textures at texture size, then clear and draw the real frame, so the water textures come from
   * this frame's camera. Any Error or Exception ends the process.
   */
  public void display(GLAutoDrawable drawable)
  {
    // Read from the drawable on each call, which also picks up the DebugGL wrapper set in init.
    this.gl = drawable.getGL();
    if (!this.loaded)
    {
      this.gl.glViewport(0,0,this.ww,this.hh);
      this.gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
      this.load(drawable);
      this.loaded = true;
      return;
    }

    try
    {
      long t0 = System.nanoTime();
      // physics, controls and game logic
      this.physics();
      this.controls();
      // first draw to texture for reflection, at smaller resolution
      int rsize = this.water.getReflectionTextureSize();
      // The texture passes draw into the lower-left rsize square of the frame buffer and copy it
      // out before the full clear below.
      this.gl.glViewport(0,0,rsize,rsize);
      this.gl.glLoadIdentity();
      this.cameraTransform();
      this.createReflectionTexture(this.water);
      this.createRefractionTexture(this.water);
      // now on the default frame buffer
      this.gl.glViewport(0,0,this.ww,this.hh);
      this.gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
      // draw the world above the water surface
      double[] eqr = new double[]{0.0f,1.0f,0.0f,-water.getHeight()};
      this.gl.glEnable(GL.GL_CLIP_PLANE0);
      this.gl.glClipPlane(GL.GL_CLIP_PLANE0,eqr,0);
      this.renderWorld(gl,this.camera.getFrustum(),false);
      gl.glDisable(GL.GL_CLIP_PLANE0);
      // draw water & refraction texture
      water.render(gl,this.light,this.camera.camera_pos);

      // The full HUD is shown only for the boat camera; other cameras get just the frame rate.
      if (this.cam==CAM_BOAT)
      {
        this.hud.draw(gl,this.boat,this.current_map);
      }else
      {
        this.hud.drawFpsOnly(gl);
      }

      if (this.drawConsole)
      {
        this.console.display(this.gl);
      }

      // A pending GL error is thrown as a GLException and ends the process through the catch
      // below.
      checkGLError(gl);

      this.postControls();
      // Passes the frame's start time so the limiter subtracts only the work of this frame.
      this.calcSpeed(t0);
    }
    catch (Error e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * Draws the world mirrored in the water plane. Translating by 2h and flipping y maps a height y
   * to 2h - y, so with h = 1 a point at 4 lands at -2, three below the surface. Mirroring reverses
   * winding, hence front-face culling, and the clip plane set inside the mirrored matrix keeps
   * only geometry that was above the water. The light's y is negated to match the mirror and then
   * restored, and the result is copied from the frame buffer into the reflection texture.
   */
  private void createReflectionTexture(Water water)
  {
    this.gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
    this.gl.glPushMatrix();
    this.gl.glTranslatef(0.0f,water.getHeight()*2,0.0f); // Translate
    this.gl.glScalef(1.0f,-1.0f,1.0f); // Scale
    this.gl.glCullFace(GL.GL_FRONT); // Front Face Culling
    this.gl.glEnable(GL.GL_CLIP_PLANE0);
    double[] eqr = new double[]{0.0f,1.0f,0.0f,-water.getHeight()};
    this.gl.glClipPlane(GL.GL_CLIP_PLANE0,eqr,0);
    this.light.position[1] = -this.light.position[1];
    this.gl.glLightfv(this.gl.GL_LIGHT0,this.gl.GL_POSITION,this.light.position, 0);
    this.renderWorld(gl,this.camera.getFrustum(),true);
    this.light.position[1] = -this.light.position[1];
    this.gl.glLightfv(this.gl.GL_LIGHT0,this.gl.GL_POSITION,this.light.position,0);
    this.gl.glDisable(GL.GL_CLIP_PLANE0);
    // Back-face culling is restored for the passes that follow.
    this.gl.glCullFace(GL.GL_BACK);
    this.gl.glPopMatrix();

    water.getReflectionTexture().bind();
    int rsize = water.getReflectionTextureSize();
    this.gl.glCopyTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, 0, 0, rsize,rsize);
  }

  /**
   * Runs only while the water has a refraction texture. It draws just the terrain under the water,
   * keeping points where h - y >= 0, flips and restores the light's y as the reflection pass does,
   * and copies a square whose side is the reflection texture size into the refraction texture.
   */
  private void createRefractionTexture(Water water)
  {
    if (water.getRefractionTexture()!=null)
    {
      this.gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
      this.gl.glEnable(GL.GL_CLIP_PLANE0);
      double[] eqr = new double[]{0.0f,-1.0f,0.0f,water.getHeight()};
      this.gl.glClipPlane(GL.GL_CLIP_PLANE0,eqr,0);
      this.light.position[1] = -this.light.position[1];
      this.gl.glLightfv(this.gl.GL_LIGHT0,this.gl.GL_POSITION,this.light.position, 0);
      this.terrain.display(this.gl,this.camera.getFrustum(),this.light,this.camera.getPos());
      this.light.position[1] = -this.light.position[1];
      this.gl.glLightfv(this.gl.GL_LIGHT0,this.gl.GL_POSITION,this.light.position,0);
      this.gl.glDisable(GL.GL_CLIP_PLANE0);

      water.getRefractionTexture().bind();
      int rsize = water.getReflectionTextureSize();
      this.gl.glCopyTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, 0, 0, rsize,rsize);
    }
  }

  /**
   * Shared by the reflection and main passes; both cull against the unmirrored camera frustum.
   */
  private void renderWorld(GL gl,Frustum frustum,boolean reflection)
  {
    this.skybox.draw(gl,this.camera.camera_pos,(float)this.current_map.size);
    this.terrain.display(gl,frustum,this.light,this.camera.getPos());
    this.forest.draw(gl,frustum);
    this.boat.display(this.water.getHeight());
    if (!reflection)
    {
      // The wind arrow is left out of the mirror image.
      this.boat.drawWindArrowOnly(gl,this.water.getHeight());
    }

    // draw remote players' boats
    Player[] players = Session.getInstance().getNetClient().getPlayers();
    for (int i=0;i<players.length;i++)
    {
      Player p = players[i];
      if (p.getState()==Player.STATE_SAILING)
      {
        p.getBoat().display(this.water.getHeight());
      }
    }

    if (this.race!=null)
    {
      for (Turnpoint tp:this.current_map.turnpoints)
      {
        // Turnpoints are culled by their map position at height 0, using location[0] as x and
        // location[1] as z.
        Vec3 v = new Vec3(tp.getLocation()[0],0,tp.getLocation()[1]);
        if (frustum.pointInFrustum(v)!=Frustum.OUTSIDE)
        {
          tp.draw(gl,this.tp_model,this.water.getHeight());
        }
      }
    }
  }

  /**
   * Times of the last two calcSpeed calls; t1 starts at construction, so the first measured
   * interval also includes the loading time.
   */
  long t1 = System.nanoTime();
  long t2 = System.nanoTime();

  /**
   * Sleeps off the rest of the frame budget, then sets the speed scalar that the control code
   * multiplies its steps by, so per-frame steps scale with frame time.
   */
  private void calcSpeed(long t0)
  {
    // nanos spent for this frame
    t2 = System.nanoTime();
    long diff = t2 - t1;
    t1 = t2;

    // adjust fps limiter if needed
    if (settings.getFpsLimiter())
    {
      // calc additional sleep if needed
      double took_time = (double)(System.nanoTime()-t0)/1000000;
      // Example: a 60 fps limit gives a 16.67 ms budget, so a frame that took 10 ms sleeps 6 ms
      // after truncation.
      long sleep = (long)(1000.0/settings.getFps()-took_time);
      if (sleep>0)
      {
        try
        {
          Thread.sleep(sleep);
        }
        catch (InterruptedException e)
        {
          // ignore
        }
      }
    }

    // This simplifies to the frame time in ms divided by 16.67: a 16.67 ms frame gives 1.0 and a
    // 33.3 ms frame gives 2.0. diff runs from the previous call to this one, so it includes the
    // previous sleep.
    settings.setSpeedScalar(60.0/(1000.0/((double)diff/1000000)));
  }

  // boolean flags
  boolean kbd_VK_UP=false;
  /**
   * Arrow and page key flags are set on press and cleared on release, so a held key acts on every
   * frame until it is released.
   */
  boolean kbd_VK_DOWN=false;
  boolean kbd_VK_LEFT=false;
  boolean kbd_VK_RIGHT=false;
  boolean kbd_VK_PAGE_UP=false;
  boolean kbd_VK_PAGE_DOWN=false;
  boolean switchView = false;
  /**
   * Toggled by keys 1 and 2 to draw forest or terrain volumes in postControls.
   */
  boolean debug_forest = false;
  boolean debug_terrain = false;
  boolean debug_sea = false;

  // drive functions
  private void useControls(SpatialInfo info)
  {
    // sail control

    double sailScalar = 2 * settings.getSpeedScalar();

    // The sail limit moves 2 degrees per 60 fps frame and is clamped to 10..90; starting from 10,
    // holding Up at scalar 1 reaches 90 in 40 frames. Up wins when both keys are held.
    if (kbd_VK_UP)
    {
      info.sail_max_angle += sailScalar;
      if (info.sail_max_angle>90)
      {
        info.sail_max_angle=90;
      }
    }
    else if (kbd_VK_DOWN)
    {
      info.sail_max_angle -= sailScalar;
      if (info.sail_max_angle<10)
      {
        info.sail_max_angle=10;
      }
    }

    //________________________________________
    // rudder control
    double rudderScalar = 1 * settings.getSpeedScalar();

    // The rudder moves 1 degree per 60 fps frame and is clamped to plus or minus 85; Right wins
    // over Left.
    float maxRudderAngle = 85.0f;
    if (kbd_VK_RIGHT)
    {
      info.rudder_angle += rudderScalar;
      if (info.rudder_angle>maxRudderAngle)
      {
        info.rudder_angle=maxRudderAngle;
      }
    }
    else if (kbd_VK_LEFT)
    {
      info.rudder_angle -= rudderScalar;
      if (info.rudder_angle<-maxRudderAngle)
      {
        info.rudder_angle=-maxRudderAngle;
      }
    }
  }

  /**
   * Up and Down change the bird camera's speed, Right and Left turn it one degree per frame, and
   * the page keys change its height by one, with the first key of each pair taking precedence.
   * None of these steps use the speed scalar.
   */
  private void flyBird()
  {
    BirdCamera camera = (BirdCamera)this.camera;
    if (kbd_VK_UP)
    {
      camera.accelerate();
    }else if (kbd_VK_DOWN)
    {
      camera.decelerate();
    }

    if (kbd_VK_RIGHT)
    {
      camera.rotate((float)Math.toRadians(1));
    }else if (kbd_VK_LEFT)
    {
      camera.rotate((float)-Math.toRadians(1));
    }

    if (kbd_VK_PAGE_UP)
    {
      camera.addHeight(1);
    }else if (kbd_VK_PAGE_DOWN)
    {
      camera.addHeight(-1);
    }
  }

  /**
   * F3 mode moves the local boat directly along its heading, 0.5 units and 2 degrees per 60 fps
   * frame, and pins its height to the water level. At angle 0 a step moves along +x, and at 90
   * along +z.
   */
  private void debugDrive(SpatialInfo info)
  {
    float step = 0;
    float speedScalar = 0.5f * (float)settings.getSpeedScalar();

    // forward speed
    if (kbd_VK_UP)
    {
      step = speedScalar;
    }else if (kbd_VK_DOWN)
    {
      step = -speedScalar;
    }
    // rotation
    double angleStep = settings.getSpeedScalar() * 2;
    if (kbd_VK_RIGHT)
    {
      info.boat_angle += angleStep;
    }else if (kbd_VK_LEFT)
    {
      info.boat_angle -= angleStep;
    }
    // movement
    double rads = Math.toRadians(info.boat_angle);
    double dx = step*Math.cos(rads);
    double dz = step*Math.sin(rads);
    info.boat_location[0]+=dx;
    info.boat_location[2]+=dz;
    info.boat_location[1]=this.water.getHeight();
  }

  // AWT keyboard event listener

  public void keyPressed(KeyEvent e)
  {
    int keyCode = e.getKeyCode();

    // While a chat message is being typed, every key goes to the message buffer and none reaches
    // the game controls. Enter sends non-empty text to all players and Escape discards it; both
    // end typing mode.
    if (hud.isTypingMessage())
    {
      if (keyCode==KeyEvent.VK_ENTER)
      {
        Client client = Session.getInstance().getNetClient();
        String text = hud.getTextMessageBuffer().toString();
        if (text.length()>0)
        {
          client.signalToAll(Session.SIGNAL_SERIALIZABLE,new TextMessage(client.getPlayerName(),text));
        }
        hud.getTextMessageBuffer().reset();
        hud.setTypingMessage(false);
      }else if (keyCode==KeyEvent.VK_ESCAPE)
      {
        hud.getTextMessageBuffer().reset();
        hud.setTypingMessage(false);
      }else
      {
        hud.getTextMessageBuffer().keyPressed(e);
      }
      return;
    }

    // Key codes cover held keys and function toggles; Escape here ends the race in the next
    // postControls.
    switch (keyCode)
    {
      case KeyEvent.VK_F3: forcedDrive=!forcedDrive; break;
      case KeyEvent.VK_F4: applyForces=!applyForces; break;
      case KeyEvent.VK_ESCAPE: this.switchView = true; break;
      case KeyEvent.VK_UP:
        kbd_VK_UP=true; break;
      case KeyEvent.VK_DOWN:
        kbd_VK_DOWN=true; break;
      case KeyEvent.VK_RIGHT:
        kbd_VK_RIGHT=true; break;
      case KeyEvent.VK_LEFT:
        kbd_VK_LEFT=true; break;
      case KeyEvent.VK_PAGE_UP:
        kbd_VK_PAGE_UP=true; break;
      case KeyEvent.VK_PAGE_DOWN:
        kbd_VK_PAGE_DOWN=true; break;
      }

    // Both switches run for every press; this one matches the typed character, which depends on
    // the keyboard layout.
    char keyChar = e.getKeyChar();
    switch (keyChar)
    {
        case 'd': hud.setDebug(!hud.isDebug()); break;
        case 'c': switchCamera(); break;
        case 'i': case '\u00a7': this.drawConsole=!this.drawConsole; break;
        case '1': this.debug_forest=!this.debug_forest; break;
        case '2': this.debug_terrain=!this.debug_terrain; break;
        case '3': this.debug_sea=!this.debug_sea; break;
        case 'r':
          this.water.enableRefraction(!this.water.isRefractionEnabled());
          break;
        case 't':
          hud.setTypingMessage(true);
          break;
        case '+':
          // The far plane moves in steps of 50; the change lives only in the current camera
          // object, which resetCamera replaces.
          camera.setFarPlane(camera.getFarPlane()+50,this.gl,this.console);
          break;
        case '-':
          camera.setFarPlane(camera.getFarPlane()-50,this.gl,this.console);
          break;
    }
  }

  /**
   * Clears only the held-key flags; toggles act on press alone.
   */
  public void keyReleased(KeyEvent e)
  {
    int keyCode = e.getKeyCode();

    switch (keyCode)
    {
      case KeyEvent.VK_UP:
        kbd_VK_UP=false; break;
      case KeyEvent.VK_DOWN:
        kbd_VK_DOWN=false; break;
      case KeyEvent.VK_RIGHT:
        kbd_VK_RIGHT=false; break;
      case KeyEvent.VK_LEFT:
        kbd_VK_LEFT=false; break;
      case KeyEvent.VK_PAGE_UP:
        kbd_VK_PAGE_UP=false; break;
      case KeyEvent.VK_PAGE_DOWN:
        kbd_VK_PAGE_DOWN=false; break;
      }
  }

  boolean first_time = true;
  int ox,oy;
  float px=0,py=0;

  /**
   * px and py hold the pointer position relative to the first move seen; for a first move at
   * (100,50) and a later one at (130,40), they become 30 and -10.
   */
  public void mouseMoved(MouseEvent e)
  {
    px = e.getX();
    py = e.getY();
    if (first_time)
    {
      first_time = false;
      ox = (int)px;
      oy = (int)py;
    }
    px-=ox;
    py-=oy;
  }

  public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
  {
    // Empty
  }

  public void mouseDragged(MouseEvent e)
  {
    // not used now
  }

  /**
   * A positive wheel rotation calls increase_zoom and a negative one calls decrease_zoom; cameras
   * other than the boat camera ignore the wheel.
   */
  public void mouseWheelMoved(MouseWheelEvent e)
  {
    if (this.camera instanceof BoatCamera)
    {
      BoatCamera bc = (BoatCamera)this.camera;
      int wheelRotation = e.getWheelRotation();
      if (wheelRotation>0)
      {
        bc.increase_zoom();
      }if (wheelRotation<0)
      {
        bc.decrease_zoom();
      }
    }
  }

  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Throws a GLException carrying GLUtils' error text whenever GLUtils reports a pending error;
   * callers let it propagate.
   */
  private void checkGLError(GL gl) throws GLException
  {
    String err = GLUtils.getOpenGLError(gl);
    if (err!=null)
    {
      throw new GLException("OpenGL Error: "+err);
    }
  }

}
