/*
 * A Processing sketch that draws a 3D scene. Each frame steps a scan point across the top-left
 * 128×128 pixels of the first image, marks it with crosshair lines, and colors the floor and tints
 * a card with the sampled pixel. Mouse movement eases the scene's rotation, and a click gives
 * three textured strips new random shapes to morph toward. setup must run before draw, because
 * draw uses the images and parts that setup creates.
 */
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import processing.core.PApplet;
import processing.core.PImage;
import processing.opengl.PGraphicsOpenGL;
import processing.opengl.PJOGL;

public class test_img5_3 extends PApplet {
	PImage cat1,cat2;
	PImage floor1,pigeon;
	Parts[] part;
	int part_num = 3;
	float rot;
	float mosX,mosY;
	
	int px,py;
	int seek_count;
	int target_num;
	
	public void settings(){
		size(800,600,OPENGL);
	}
	public void setup(){
		frameRate(120);
		PGraphicsOpenGL pgl = (PGraphicsOpenGL)g;
		GL2 gl = ((PJOGL)pgl.beginPGL()).gl.getGL2();
		// With the alpha test on, GL drops fragments whose alpha is 0.5 or less, so clear areas of
		// the PNGs do not write depth and hide objects behind them.
		gl.glEnable(GL2.GL_ALPHA_TEST);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glAlphaFunc(GL.GL_GREATER, 0.5f);
		pgl.endPGL();
		
		smooth();
		//imagesの読み込み
		cat1=loadImage("lena.png");
		cat2=loadImage("cat2.png");
		floor1=loadImage("wood5.jpg");
		pigeon=loadImage("pigeon.png");
		mosX=400;
		mosY=300;
		
		//テッセレーション用
		part = new Parts[part_num];
		for(int i = 0;i < part_num;i++){
			part[i] = new Parts(parseInt(random(-12,12)),parseInt(random(-12,12)),parseInt(random(-12,12)));
		}
		
	}
	public void draw(){
		rot += 0.001;
		
		// seek_count covers 128*128 = 16384 positions and then wraps. For example, 130 gives px 2
		// and py 1.
		if(seek_count >= 128*128){
			seek_count = 0;
		}
		px = seek_count % 128;
		py = floor(seek_count / 128);
		seek_count++;
		
		int seek_color = cat1.get(px,py);
		
		background(255,220,0);
		ambientLight(100,100,100);	//周囲からランダムに入り込んでくる光の強度
		
		pointLight(255,255,255,width/2,height/2,400);	//特定の点から放射状に出ている、全面同じ光の強度（スポットライトと違って全方向に生成する）
	
		//マウスで動かす
		mosX += (mouseX - mosX)/10.0;
		mosY += (mouseY - mosY)/10.0;
		
		pushMatrix();

		translate(width/2,height/2 - 100,-100);
		// Subtracting 400 and 300, the starting mosX and mosY, makes the mouse tilt zero at
		// launch.
		rotateY(rot + radians(mosX -400)/3.0f);
		rotateX(radians(mosY -300)/20.0f);

		fill(255,255,255);
		noTint();
		image(cat1,-256,-128,256,256);
		
		stroke(0,200,255);
		strokeWeight(4);
		// The image is drawn at twice the scan grid's scale from corner (-256,-128), so the lines
		// use px*2 and py*2.
		line(-256+px*2,-128,-256+px*2,128);
		strokeWeight(3);
		line(-256,-128+py*2,0,-128+py*2);
		
		
		//床の矩形
		pushMatrix();
		noStroke();
		fill(seek_color,255);

		beginShape();
		vertex(-100,200,100);
		vertex(100,200,100);
		vertex(100,200,300);
		vertex(-100,200,300);
		endShape();
		
		beginShape();
		vertex(-30,200,100);
		// The triangle's apex sits on the scan point in the image plane at z 0.
		vertex(-256+px*2,-128+py*2,0);
		vertex(30,200,100);
		endShape();
		popMatrix();
		
		//板ポリ
		pushMatrix();
		fill(seek_color,255);
		tint(seek_color);
		translate(0,100,250);
		image(cat2,-128,-128);
		popMatrix();

		
		//乗ってる床
		pushMatrix();
		translate(-140,201,-110);
		rotateX(radians(90));
		fill(255,255,255);
		noTint();
		image(floor1,0,0);
		popMatrix();
		
		//鳥
		pushMatrix();
		translate(260,300,100);
		rotateY(radians(-90));
		rotateZ(radians(180));
		image(pigeon,0,0,512,512);
		popMatrix();

		//テッセレーション
		translate(10,50,250);
		for(int i = 0;i < part_num;i++){
			part[i].Pdraw();
		}
		popMatrix();

	}
	public void mousePressed(){
		change();
	}
	public void change(){
		for(int i = 0;i < part_num;i++){
			part[i].update(parseInt(random(-12,12)),parseInt(random(-12,12)),parseInt(random(-12,12)));
		}
	}
	
	class Parts{
		float posx,posy,posz;
		float t_posx,t_posy,t_posz;
		float rand[] = new float[12];
		int t_rand[] = new int[12];
		
		PImage tex;
		float _speed;
		/**
		 * Current and target positions start equal, but rand and t_rand are drawn separately, so
		 * each shape morphs from the first frame.
		 */
		Parts(int x,int y,int z){
			_speed = random(5,120);
			posx = x;
			posy = y;
			posz = z;
			t_posx = x;
			t_posy = y;
			t_posz = z;
			tex = loadImage("grass.png");
			
			for(int i = 0;i < 12;i++){
				rand[i] = parseInt(random(-100,100));
				t_rand[i] = parseInt(random(-100,100));				
				
			}
		}
		
		/**
		 * Only the targets change here. Pdraw moves the current values toward them.
		 */
		public void update(int x,int y,int z){
			t_posx = x;
			t_posy = y;
			t_posz = z;
			for(int i = 0;i < 12;i++){
				t_rand[i] = parseInt(random(-100,100));
			}
		}
		
		
		public void Pdraw(){

			// Each frame closes 1/_speed of the gap, with _speed between 5 and 120. With _speed 10
			// and a gap of 100, the first step is 10.
			posx += (t_posx - posx)/_speed;
			posy += (t_posy - posy)/_speed;
			posz += (t_posz - posz)/_speed;
			//描画
			
			for(int i = 0;i < 12;i++){
				rand[i] += (t_rand[i] - rand[i])/_speed;
			}
			
			noStroke();
			// Six vertices in a QUAD_STRIP make two quads. The texture coordinates are in image
			// pixels, from 0 to 128.
			beginShape(QUAD_STRIP);
			texture(tex);
			vertex(rand[0],rand[1],rand[2],0,0);
			vertex(rand[3],rand[4],rand[5],128,0);
			vertex(rand[2],rand[8],rand[10],128,128);
			vertex(rand[6],rand[7],rand[8],0,128);

			
			vertex(rand[8],rand[0],rand[3],0,0);
			vertex(rand[9],rand[10],rand[11],128,0);
			endShape();

		}
	
	}

  public static void main(String args[]) {
    // The sketch's class name is passed so PApplet launches it.
    PApplet.main(new String[] { "--bgcolor=#FFFFFF", "test_img5_3" });
  }
}
